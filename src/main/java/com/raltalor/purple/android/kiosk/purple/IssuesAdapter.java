package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;
import com.raltalor.purple.android.app.purple.R;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk's issue grid ({@link KioskPublicationIssuesFragment}): a header as high as the promo shown above the grid,
 * then one {@link KioskIssueInfoView} cell per issue; with the top teaser the first issue spans the whole row.
 */
public class IssuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ISSUE = 1;

    private final Fragment fragment;
    private final boolean topTeaserEnabled;
    private final List<Issue> issues = new ArrayList<>();
    private int columnCount = 1;
    private int headerHeight;
    private View promoView;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return position == 0 || (topTeaserEnabled && position == 1) ? columnCount : 1;
        }
    };

    public IssuesAdapter(Fragment fragment, boolean topTeaserEnabled) {
        this.fragment = fragment;
        this.topTeaserEnabled = topTeaserEnabled;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /** The promo above the grid: the header keeps its place. */
    public void setPromoView(View promoView) {
        this.promoView = promoView;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        notifyItemChanged(0);
    }

    public void setIssues(List<Issue> issues, boolean subscriber) {
        this.issues.clear();
        if (issues != null) {
            this.issues.addAll(issues);
        }
        notifyDataSetChanged();
    }

    public boolean hasIssues() {
        return !issues.isEmpty();
    }

    @Override
    public int getItemCount() {
        return issues.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ISSUE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_HEADER ? new View(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_search_result_issue_cell, parent, false);
        if (viewType == TYPE_HEADER) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            holder.itemView.getLayoutParams().height = promoView != null ? headerHeight : 0;
            holder.itemView.requestLayout();
        } else {
            KioskIssueInfoView cell = (KioskIssueInfoView) holder.itemView;
            cell.release();
            cell.displayIssue(issues.get(position - 1), fragment, KioskIssueInfoView.DisplayMode.KIOSK);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof KioskIssueInfoView) {
            ((KioskIssueInfoView) holder.itemView).release();
        }
    }
}
