/*
 * Shows a dialog where the user picks one category from a spinner and, if it differs from the
 * persisted choice, asks kioskSyncer to add it. Categories come from repository.getCategories on
 * an IO thread and are shown on the main thread, with the persisted identifier preselected; a null
 * list or a load error closes the dialog. The select button follows connectivity. It is set from
 * networkMonitor in onViewCreated, so the monitor must be injected before then, and it is updated
 * through listener callbacks registered in onResume and removed in onPause. Subscriptions live in
 * two CompositeDisposables that onDestroy disposes.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.adapter.ViewHolderArrayAdapter;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.simpleframework.xml.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryChooserDialog extends KioskBaseDialogFragment implements View.OnClickListener, ConnectivityListener {

    public static final String TAG = "g";

    private static final Logger LOG = LoggerFactory.getLogger(CategoryChooserDialog.class);

    /**
     * Holds the category-load subscription; disposing it in onDestroy stops showCategories or
     * showLoadError from being delivered to a destroyed dialog.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holds the addCategory subscriptions started by onClick; disposed together with disposables
     * in onDestroy.
     */
    private final CompositeDisposable syncDisposables = new CompositeDisposable();

    Serializer serializer;

    PersistentDataService preferences;

    CategoriesManager repository;

    KioskManagerImpl kioskSyncer;

    ConnectivityMonitor networkMonitor;

    ProgressBar progressBar;

    ViewGroup contentContainer;

    TextView descriptionText;

    Spinner categorySpinner;

    private Button selectButton;

    /**
     * Last non-null list handed to showCategories.
     */
    CategoryList loadedCategories;

    CategoryAdapter adapter;

    public static CategoryChooserDialog newInstance() {
        return new CategoryChooserDialog();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog don't cancel it; the back key still can, until onClick calls
        // setCancelable(false).
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_category_chooser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) ViewUtils.findView(view, R.id.progress);
        contentContainer = (ViewGroup) ViewUtils.findView(view, R.id.container_content);
        descriptionText = (TextView) ViewUtils.findView(view, R.id.txt_category_description);
        categorySpinner = (Spinner) ViewUtils.findView(view, R.id.spinner_categories);
        selectButton = (Button) ViewUtils.findView(view, R.id.btn_select_category);
        selectButton.setOnClickListener(this);
        // Starting state only; later changes arrive through onNetworkConnected and
        // onNetworkDisconnected while the listener is registered.
        selectButton.setEnabled(networkMonitor.isConnected());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CategoryAdapter(getActivity());
        // Suppresses per-call notifications so that clear and addAll in showCategories swap the
        // items without intermediate redraws; showCategories calls notifyDataSetChanged once
        // afterwards.
        adapter.setNotifyOnChange(false);
        categorySpinner.setAdapter(adapter);
        // The adapter must exist before this call because showCategories fills it.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so button updates only arrive while the dialog is
        // resumed.
        networkMonitor.registerConnectivityListener(this);
    }

    @Override
    public void onPause() {
        networkMonitor.unregisterConnectivityListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        syncDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_category) {
            int selectedItemPosition = categorySpinner.getSelectedItemPosition();
            Category selectedCategory = adapter.getItem(selectedItemPosition);

            // Stored choice from an earlier selection, or null if none was saved.
            String persistedCategoryIdentifier = preferences.restore(R.string.pref_kiosk_selected_category_identifier, null);
            String persistedCategoryTags = preferences.restore(R.string.pref_kiosk_selected_category_tags, null);
            String selectedCategoryIdentifier = selectedCategory.getIdentifier();
            String selectedCategoryTags = selectedCategory.getTags();
            // Same identifier and tags, ignoring case, means there is nothing to sync, so the
            // dialog is just cancelled; e.g. persisted "news"/"a,b" and selected "News"/"A,B"
            // match. With nothing persisted, equalsIgnoreCase(null) is false and the sync branch
            // runs.
            if (selectedCategoryIdentifier.equalsIgnoreCase(persistedCategoryIdentifier) &&
                    selectedCategoryTags.equalsIgnoreCase(persistedCategoryTags)) {
                getDialog().cancel();
            } else {
                // Disables the button and cancellation, so the dialog stays open and the button
                // can't start a second sync while addCategory runs; success dismisses the dialog
                // and failure goes to onSyncError.
                v.setEnabled(false);
                setCancelable(false);
                syncDisposables.add(kioskSyncer.addCategory(selectedCategoryIdentifier, selectedCategoryTags)
                        .subscribe(this::dismiss, ex -> onSyncError(v, ex)));
            }
        }
    }

    /**
     * Logs the sync failure and re-enables the button so the user can retry; cancellation stays
     * disabled as onClick left it.
     */
    private static void onSyncError(View v, Throwable throwable) throws Exception {
        LOG.warn("Error during kiosk sync: {}", throwable);
        v.setEnabled(true);
    }

    @Override
    public void onNetworkConnected(NetworkType networkType) {
        selectButton.setEnabled(true);
    }

    @Override
    public void onNetworkDisconnected() {
        selectButton.setEnabled(false);
    }

    private void loadCategories() {
        // Fetches on the IO scheduler and delivers on the main thread, since both callbacks touch
        // views.
        disposables.add(repository.getCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCategories, this::showLoadError));
    }

    /**
     * Fills the spinner and swaps the progress bar for the content; a null list instead logs a
     * warning and dismisses the dialog.
     */
    private void showCategories(CategoryLoader categoryLoader) throws Exception {
        CategoryList categoryList = categoryLoader.getCategoryList();
        if (categoryList != null) {
            loadedCategories = categoryList;
            adapter.clear();
            adapter.addAll(categoryList.getCategories());
            descriptionText.setText(BundleLoader.localizedValue(categoryList.getType().getTitles()));
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // Reselects the persisted category by looking it up with findCategory and taking its
            // index in the same list the adapter was filled from.
            String categoryIdentifier = preferences.restore(R.string.pref_kiosk_selected_category_identifier, null);
            if (categoryIdentifier != null) {
                List<Category> categories = categoryList.getCategories();
                Category category = categoryList.findCategory(categoryIdentifier);
                categorySpinner.setSelection(categories.indexOf(category));
            }
        } else {
            LOG.warn("No categories available");
            dismiss();
        }
    }

    private void showLoadError(Throwable throwable) throws Exception {
        LOG.error("Error loading categories: {}", throwable, throwable);
        dismiss();
    }

    /**
     * Spinner adapter: the closed spinner uses spinner_item_category through the superclass, the
     * open list uses the platform dropdown row, and CategoryViewHolder binds both.
     */
    private static class CategoryAdapter extends ViewHolderArrayAdapter<Category> {

        CategoryAdapter(Context context) {
            super(context, R.layout.spinner_item_category);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as its tag, so only new rows are inflated
            // and tagged; every row is rebound.
            if (convertView == null) {
                convertView = createDropDownView(position, parent);
                convertView.setTag(createDropDownHolder(convertView, position));
            }
            bindDropDownView(position, convertView);
            return convertView;
        }

        private View createDropDownView(int position, ViewGroup parent) {
            return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        protected ViewHolder<Category> createDropDownHolder(View view, int position) {
            return new CategoryViewHolder(view);
        }

        @Override
        protected ViewHolder<Category> createHolder(View view, int position) {
            return new CategoryViewHolder(view);
        }

        protected final void bindDropDownView(int position, View dropDownView) {
            Object dropDownTag = dropDownView.getTag();
            // Rows whose tag isn't a ViewHolder are returned without binding.
            if (dropDownTag instanceof ViewHolder) {
                Category dropDownItem = getItem(position);
                //noinspection unchecked
                ((ViewHolder<Category>) dropDownTag).bind(dropDownItem, position);
            }
        }

        private static class CategoryViewHolder extends ViewHolder<Category> {

            private final TextView titleView;

            CategoryViewHolder(View itemView) {
                super(itemView);
                // Both layouts used by this adapter must contain android.R.id.text1, which this
                // holder reads.
                titleView = (TextView) ViewUtils.findView(itemView, android.R.id.text1);
            }

            @Override
            public void bind(Category item, int position) {
                // Shows BundleLoader.localizedValue of the category's titles.
                titleView.setText(BundleLoader.localizedValue(item.getTitles()));
            }
        }
    }
}
