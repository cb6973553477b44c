package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import com.raltalor.purple.android.app.purple.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the kiosk's publication spinner ({@link KioskPublicationIssuesFragment}): all issues, my issues and
 * the publications, as {@link KioskFragmentViewModel} lists them.
 */
public class PublicationSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<ViewState> publications = new ArrayList<>();
    private ViewState selected;

    public PublicationSpinnerAdapter(Context context) {
        this.context = context;
    }

    public void setPublications(List<ViewState> publications) {
        this.publications.clear();
        if (publications != null) {
            this.publications.addAll(publications);
        }
        notifyDataSetChanged();
    }

    public void setSelected(ViewState selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public ViewState getPublicationAt(int position) {
        return position >= 0 && position < publications.size() ? publications.get(position) : selected;
    }

    @Override
    public int getCount() {
        return publications.size();
    }

    @Override
    public Object getItem(int position) {
        return getPublicationAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(convertView, parent, android.R.layout.simple_spinner_item, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(convertView, parent, android.R.layout.simple_spinner_dropdown_item, position);
    }

    private View bind(View convertView, ViewGroup parent, int layout, int position) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        view.setText(getLabel(getPublicationAt(position)));
        return view;
    }

    /** The entry's text: "all issues", "my issues" or the publication's name. */
    String getLabel(ViewState state) {
        if (state instanceof ViewState.IssueState2) {
            return ((ViewState.IssueState2) state).getPublication().getDisplayName();
        }
        return context.getString(state instanceof ViewState.ContentState ? R.string.kiosk_publications_my_issues
                : R.string.kiosk_publications_all_issues);
    }
}
