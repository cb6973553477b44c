package com.raltalor.purple.android.app.purple.settings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.f.ContextUtils;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The settings' "delete all content" row: the storage to empty and a delete button, which asks in a
 * {@link DeleteContentDialogFragment}; its progress dialog then deletes the storage's issues (the app's promo content
 * stays). The button is enabled while the chosen storage holds issues. The twin of {@link MoveContentPreference}.
 */
public class DeleteContentPreference extends Preference implements AdapterView.OnItemSelectedListener {

    @Inject
    ContentManager contentManager;

    private Spinner storageSpinner;
    private Button deleteContentButton;
    private StoragesAdapter storagesAdapter;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public DeleteContentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSelectable(false);
        performInjection(context);
        setLayoutResource(R.layout.preference_storage_management);
        setWidgetLayoutResource(R.layout.preference_delete_storage_content);
    }

    public DeleteContentPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public DeleteContentPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        itemView.setOnClickListener(null);
        itemView.setClickable(false);

        storagesAdapter = new StoragesAdapter(getContext(), contentManager);
        storagesAdapter.setViewResource(R.layout.list_item_storage_dropdown);
        storagesAdapter.setDropDownResource(R.layout.list_item_storage_dropdown);
        storagesAdapter.addAll(contentManager.getAvailableStoragePaths().toList().blockingGet());
        storageSpinner = (Spinner) holder.findViewById(R.id.spinner_source);
        storageSpinner.setAdapter(storagesAdapter);
        storageSpinner.setOnItemSelectedListener(this);
        deleteContentButton = (Button) holder.findViewById(R.id.btn_delete_content);
        deleteContentButton.setOnClickListener(v -> showDeleteDialog());
        updateButtonState();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        subscriptions.add(contentManager.storagePathChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(change -> updateStoragePaths()));
        subscriptions.add(contentManager.contentPackageChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(change -> updateButtonState()));
    }

    @Override
    public void onDetached() {
        subscriptions.clear();
        super.onDetached();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateButtonState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        updateButtonState();
    }

    private StoragePath selectedStoragePath() {
        if (storageSpinner == null || storagesAdapter == null || storagesAdapter.getCount() == 0) {
            return null;
        }
        int position = Math.max(0, Math.min(storagesAdapter.getCount() - 1, storageSpinner.getSelectedItemPosition()));
        return storagesAdapter.getItem(position);
    }

    // Enabled while the chosen storage holds content the deletion removes: everything but the promo content.
    void updateButtonState() {
        if (deleteContentButton == null) {
            return;
        }
        boolean deletable = false;
        StoragePath storagePath = selectedStoragePath();
        if (storagePath != null) {
            for (ContentPackage contentPackage : contentManager.getContentPackages(storagePath)) {
                if (!ContentPackagePromoKt.isPromoContent(contentPackage)) {
                    deletable = true;
                    break;
                }
            }
        }
        deleteContentButton.setEnabled(deletable);
    }

    private void updateStoragePaths() {
        if (storagesAdapter == null) {
            return;
        }
        List<StoragePath> paths = contentManager.getAvailableStoragePaths().toList().blockingGet();
        storagesAdapter.clear();
        storagesAdapter.addAll(paths);
        storagesAdapter.notifyDataSetChanged();
        updateButtonState();
    }

    private void showDeleteDialog() {
        final StoragePath storagePath = selectedStoragePath();
        if (storagePath == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) ContextUtils.getActivityContext(getContext());
        FragmentTransactions.showDialogIfAbsent(activity.getSupportFragmentManager(), DeleteContentDialogFragment.TAG,
                () -> DeleteContentDialogFragment.Companion.newInstance(storagePath));
    }

    private void performInjection(Context context) {
        Activity activity = ContextUtils.getActivityContext(context);
        Preconditions.checkArgument(activity instanceof PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity");
        ((PurpleBaseActivity) activity).getFragmentInjector().inject(this);
    }
}
