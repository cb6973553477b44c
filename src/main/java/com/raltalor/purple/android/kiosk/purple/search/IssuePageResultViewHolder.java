package com.raltalor.purple.android.kiosk.purple.search;

import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;

import io.reactivex.subjects.Subject;
import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\u001b\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\u0010\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u0002H\u0016J\b\u0010\u0010\u001a\u00020\u000eH\u0016R\u000e\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u000b\u001a\u0004\u0018\u00010\u0002X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0011", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/search/IssuePageResultViewHolder;", "Lcom/raltalor/purple/android/kiosk/purple/search/DisplayableSearchResultHolder;", "Lcom/raltalor/purple/android/kiosk/purple/model/network/IssuePageResult;", "view", "Landroid/view/View;", "itemClicks", "Lio/reactivex/subjects/Subject;", "(Landroid/view/View;Lio/reactivex/subjects/Subject;)V", "excerptTextView", "Landroid/widget/TextView;", "pageLabelTextView", "pageResult", "pageTitleTextView", "display", "", "result", "recycle", "app-purple_release"})
public final class IssuePageResultViewHolder extends DisplayableSearchResultHolder<IssuePageResult> {
    private final TextView excerptTextView;
    private final TextView pageLabelTextView;
    private IssuePageResult pageResult;
    private final TextView pageTitleTextView;

    public final void display(IssuePageResult page) {
        this.pageResult = page;
        this.pageTitleTextView.setText(page.getTitle());
        IssueSearchResult issueSearchResult = page.getIssueSearchResult();
        if (IssueUtils.isChannel(issueSearchResult.getSource())) {
            this.pageLabelTextView.setText("");
        } else {
            this.pageLabelTextView.setText(page.getLabel());
        }
        this.excerptTextView.setText(MiscUtils.fromHtmlSafe(page.getExcerpt()));
    }

    @Override
    public final void recycle() {
        this.pageResult = null;
    }

    public IssuePageResultViewHolder(View view, Subject<IssuePageResult> itemClicks) {
        super(view, null);
        View findById = ViewUtils.findById(view, R.id.txt_page_title);
        this.pageTitleTextView = (TextView) findById;
        findById = ViewUtils.findById(view, R.id.txt_page_label);
        this.pageLabelTextView = (TextView) findById;
        findById = ViewUtils.findById(view, R.id.txt_excerpt);
        this.excerptTextView = (TextView) findById;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                IssuePageResult clickedResult = access$getPageResult$p(IssuePageResultViewHolder.this);
                if (clickedResult != null) {
                    itemClicks.onNext(clickedResult);
                }
            }
        });
    }

    public static final IssuePageResult access$getPageResult$p(IssuePageResultViewHolder issuePageResultViewHolder) {
        return issuePageResultViewHolder.pageResult;
    }
}
