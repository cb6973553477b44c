package com.raltalor.purple.android.kiosk.purple.search;

import android.support.v4.app.Fragment;
import android.view.View;

import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\u0015\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\u0010\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\u0002H\u0016J\b\u0010\r\u001a\u00020\u000bH\u0016R\u000e\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/search/IssueSearchResultViewHolder;", "Lcom/raltalor/purple/android/kiosk/purple/search/DisplayableSearchResultHolder;", "Lcom/raltalor/purple/android/kiosk/purple/model/network/IssueSearchResult;", "view", "Landroid/view/View;", "parentFragment", "Landroid/support/v4/app/Fragment;", "(Landroid/view/View;Landroid/support/v4/app/Fragment;)V", "kioskIssueInfoView", "Lcom/raltalor/purple/android/kiosk/purple/KioskIssueInfoView;", "display", "", "result", "recycle", "app-purple_release"})
public final class IssueSearchResultViewHolder extends DisplayableSearchResultHolder<IssueSearchResult> {
    private final KioskIssueInfoView kioskIssueInfoView;
    private final Fragment parentFragment;

    public final void display(IssueSearchResult issueSearchResult) {
        this.kioskIssueInfoView.displayIssue(issueSearchResult.getSource(), this.parentFragment, KioskIssueInfoView.DisplayMode.SEARCH);
    }

    @Override
    public final void recycle() {
        this.kioskIssueInfoView.release();
    }

    public IssueSearchResultViewHolder(View view, Fragment fragment) {
        super(view, null);
        this.parentFragment = fragment;
        this.kioskIssueInfoView = (KioskIssueInfoView) view;
    }
}
