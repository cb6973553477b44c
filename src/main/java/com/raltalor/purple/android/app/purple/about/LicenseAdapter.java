package com.raltalor.purple.android.app.purple.about;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

import de.psdev.licensesdialog.model.Notice;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder> {

    private final LayoutInflater layoutInflater;

    /**
     * A PublishSubject replays nothing, so taps made before anyone subscribes to licenseClicks are
     * dropped.
     */
    private final io.reactivex.subjects.PublishSubject<Notice> subject = io.reactivex.subjects.PublishSubject.create();

    private final List<Notice> licenses = new ArrayList<>();

    LicenseAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return LicenseViewHolder.create(layoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder itemViewHolder, int position) {
        final Notice license = licenses.get(position);
        itemViewHolder.bind(license);
        // The listener is set on every bind because holders are recycled; it captures this
        // position's notice, so a reused row never reports its previous notice.
        itemViewHolder.itemView.setOnClickListener((view) -> onLicenseClicked(license, view));
    }

    private void onLicenseClicked(Notice license, View view) {
        subject.onNext(license);
    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    Observable<Notice> licenseClicks() {
        // hide() returns a plain Observable, so consumers cannot push notices into the subject.
        return subject.hide();
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list do
     * not alter the rows.
     */
    public void setLicenses(List<Notice> licenses) {
        this.licenses.clear();
        this.licenses.addAll(licenses);
        notifyDataSetChanged();
    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder {

        public static LicenseViewHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
            return new LicenseViewHolder(layoutInflater.inflate(AppResources.layout.item_license, parent, false));
        }

        private final TextView nameView;

        private final TextView copyrightView;

        private final TextView urlView;

        LicenseViewHolder(View itemView) {
            super(itemView);

            nameView = ViewUtils.findById(itemView, AppResources.id.notice_name);
            copyrightView = ViewUtils.findById(itemView, AppResources.id.notice_copyright);
            urlView = ViewUtils.findById(itemView, AppResources.id.notice_url);
            // Set once here, since the paint flag stays on the view across rebinds.
            urlView.setPaintFlags(urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        void bind(Notice license) {
            final String name = license.getName();
            final String copyright = license.getCopyright();
            final String url = license.getUrl();
            nameView.setText(MiscUtils.fromHtmlSafe(name));
            if (!TextUtils.isEmpty(copyright)) {
                copyrightView.setText(MiscUtils.fromHtmlSafe(copyright));
                copyrightView.setVisibility(View.VISIBLE);
            } else {
                copyrightView.setVisibility(View.GONE);
            }
            urlView.setText(url);
            urlView.setOnClickListener((view) -> openUrl(url, view));
        }

        private void openUrl(String url, View view) {
            // The cast needs the inflater's context to be an Activity, and AppInfoActivity meets
            // this by passing itself.
            ActivityUtils.openUrl((Activity) itemView.getContext(), url);
        }
    }

}
