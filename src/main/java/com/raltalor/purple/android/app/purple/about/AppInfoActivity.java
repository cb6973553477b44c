/*
 * Shows an app information screen with a version summary, a credit line for the current year with
 * tappable web links, and a sorted list of third-party license notices. onCreate creates the
 * adapter before it sets the layout, because setContentView calls onContentChanged, and that
 * method looks up the views, attaches the adapter and subscribes to its clicks. Notices are merged
 * on a computation thread and handed to the adapter on the main thread. Tapping a notice loads its
 * full text on an I/O thread and shows it in a dialog. onDestroy disposes both subscriptions.
 */
package com.raltalor.purple.android.app.purple.about;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.util.LinkifyCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.AppVersionInfo;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.tracking.Tracker;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterManager;

import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notice;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInfoActivity extends PurpleBaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger(AppInfoActivity.class);

    /**
     * Subscription to the adapter's click stream, created in onContentChanged and disposed in
     * onDestroy.
     */
    private Disposable dialogDisposable;

    /**
     * Subscription to the background notice load started in onCreate; disposing it in onDestroy
     * keeps a late result from reaching a destroyed activity.
     */
    private Disposable loadDisposable;

    private LicenseAdapter adapter;

    private RecyclerView noticesView;

    private TextView versionsView;

    private TextView madeWithPurpleView;

    @Inject
    PresenterManager presenter;

    public static Intent createIntent(Context context) {
        return new Intent(context, AppInfoActivity.class);
    }

    @Override
    protected void onComponentReady(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class asks to skip the lifecycle, the adapter, layout and load are never
        // set up, and onDestroy's null checks cover that case.
        if (resolveSkipLifecycle()) {
            return;
        }

        // Must exist before setContentView, because setContentView calls onContentChanged, which
        // hands this adapter to the RecyclerView and subscribes to its clicks.
        adapter = new LicenseAdapter(this);

        setContentView(AppResources.layout.activity_app_info);

        // Make the toolbar background fully opaque
        if (toolbar != null) {
            int opaqueColor = ColorUtils2.withOpacity(ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color), 1.0F);
            toolbar.setBackgroundColor(opaqueColor);
        }

        List<LicensesPresenter> licensesPresenters = presenter.getPresenters();
        // versionsView is already assigned here because setContentView above ran onContentChanged.
        CharSequence versionInfo = AppVersionInfo.buildVersionInfo(this, kioskManager, licensesPresenters, Collections.emptyList());
        versionsView.setText(versionInfo);

        // Keeps at most one notice load running by disposing any earlier load before starting the
        // next.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        // On error the failure is only logged and the list stays empty.
        loadDisposable = Observable.fromCallable(this::loadNotices)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotices, AppInfoActivity::logStatusError);
    }

    private List<Notice> loadNotices() throws Exception {
        return loadLicenses(getResources());
    }

    private void showNotices(List<Notice> notices) throws Exception {
        adapter.setLicenses(notices);
    }

    /**
     * Passing the throwable as the last argument makes SLF4J log its stack trace as well as the
     * message.
     */
    private static void logStatusError(Throwable throwable) throws Exception {
        LOG.warn("Error loading notices: {}", throwable.getMessage(), throwable);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        madeWithPurpleView = ViewUtils.findById(this, AppResources.id.txt_made_with_purple);
        // The current calendar year is the format argument, so the year shown follows the device
        // clock.
        SpannableString madeWithPurpleString = new SpannableString(getString(AppResources.string.made_with_purple, new GregorianCalendar().get(Calendar.YEAR)));
        // Wraps the web URLs in the text in link spans; the LinkMovementMethod set below makes
        // those spans respond to taps.
        LinkifyCompat.addLinks(madeWithPurpleString, Linkify.WEB_URLS);
        UriUtils.replaceUrlSpans(this, madeWithPurpleString);
        madeWithPurpleView.setText(madeWithPurpleString);
        madeWithPurpleView.setMovementMethod(new LinkMovementMethod());

        versionsView = ViewUtils.findById(this, AppResources.id.txt_versions);

        noticesView = ViewUtils.findById(this, AppResources.id.recycler_notices);
        noticesView.setHasFixedSize(true);
        noticesView.setLayoutManager(new LinearLayoutManager(this));
        noticesView.setScrollbarFadingEnabled(true);
        noticesView.setAdapter(adapter);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            setActionBarTitle(AppResources.string.app_info);
        }

        // Make the toolbar background fully opaque
        if (toolbar != null) {
            int opaqueColor = ColorUtils2.withOpacity(ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color), 1.0F);
            toolbar.setBackgroundColor(opaqueColor);
        }

        // The full license text is read on the I/O scheduler and the dialog is built on the main
        // thread, so a slow read does not block the UI.
        dialogDisposable = adapter.licenseClicks()
                .observeOn(Schedulers.io())
                .flatMap(this::loadLicenseText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLicenseDialog);
    }

    /**
     * Pairs the notice with its full text so the dialog step gets both; getFullText runs right
     * away, on the thread that calls this method.
     */
    private ObservableSource<Pair<Notice, String>> loadLicenseText(Notice license) throws Exception {
        return Observable.just(Pair.create(license, license.getLicense().getFullText(this)));
    }

    private void showLicenseDialog(Pair<Notice, String> pair) throws Exception {
        Notice license = pair.first;
        String licenseText = pair.second;
        new AlertDialog.Builder(this, AppResources.style.AlertDialogFragmentTheme)
                .setTitle(license.getName())
                .setMessage(licenseText)
                .setPositiveButton(AppResources.string.ok, AppInfoActivity::dismissDialog)
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are disposed before super.onDestroy, so no pending result or click
        // reaches a destroyed activity.
        if (dialogDisposable != null) {
            dialogDisposable.dispose();
            dialogDisposable = null;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        super.onDestroy();
    }

    /**
     * Merges notices by name, so a later source replaces an earlier notice with the same name.
     * Sources run in this order: licenses_app_base, licenses_app_purple, licenses_purple_commons,
     * licenses_content_manager, presenters, trackers, then the kiosk. If licenses_app_base and the
     * kiosk both list 'alpha', only the kiosk's notice stays.
     */
    private List<Notice> loadLicenses(Resources res) {
        Map<String, Notice> licensesMap = new HashMap<>();

        for (Notice notice : readLicenses(res, AppResources.raw.licenses_app_base)) {
            licensesMap.put(notice.getName(), notice);
        }

        for (Notice notice : readLicenses(res, AppResources.raw.licenses_app_purple)) {
            licensesMap.put(notice.getName(), notice);
        }

        for (Notice notice : readLicenses(res, AppResources.raw.licenses_purple_commons)) {
            licensesMap.put(notice.getName(), notice);
        }

        for (Notice notice : readLicenses(res, AppResources.raw.licenses_content_manager)) {
            licensesMap.put(notice.getName(), notice);
        }

        for (LicensesPresenter licensesPresenter : presenter.getPresenters()) {
            for (Notice notice : licensesPresenter.getNotices()) {
                licensesMap.put(notice.getName(), notice);
            }
        }

        for (Tracker tracker : tracker.getTrackers()) {
            for (Notice notice : tracker.getLicenses()) {
                licensesMap.put(notice.getName(), notice);
            }
        }

        for (Notice kioskNotice : kioskManager.getNotices()) {
            licensesMap.put(kioskNotice.getName(), kioskNotice);
        }

        List<Notice> licensesList = new ArrayList<>(licensesMap.values());
        // compareToIgnoreCase puts 'alpha' before 'Beta', where a plain compareTo would sort the
        // uppercase name first.
        Collections.sort(licensesList, (left, right) -> {
            String leftName = left.getName();
            String rightName = right.getName();
            return leftName.compareToIgnoreCase(rightName);
        });

        return licensesList;
    }

    /**
     * Reads one raw XML notices resource, and try-with-resources closes the stream. Any failure is
     * logged and gives an empty list, so one unreadable file does not stop the other sources from
     * loading.
     */
    private static Collection<Notice> readLicenses(Resources res, int resourceId) {
        try (InputStream stream = res.openRawResource(resourceId)) {
            return NoticesXmlParser.parse(stream).getNotices();
        } catch (Exception e) {
            LOG.error("Error loading notices: {}", e, e);
        }
        return Collections.emptyList();
    }
}
