package com.raltalor.purple.android.kiosk.purple.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0.\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b6\u0018\0*\n\b\0\u0010\u0001 \0*\u00020\u00022\u00020\u0003B\u000f\b\u0002\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0015\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\nJ\b\u0010\u000b\u001a\u00020\bH&\u0082\u0001\u0003\f\r\u000e\u00a8\u0006\u000f", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/search/DisplayableSearchResultHolder;", "T", "Lcom/raltalor/purple/android/kiosk/purple/model/network/DisplayableSearchResult;", "Landroid/support/v7/widget/RecyclerView$ViewHolder;", "itemView", "Landroid/view/View;", "(Landroid/view/View;)V", "display", "", "result", "(Lcom/raltalor/purple/android/kiosk/purple/model/network/DisplayableSearchResult;)V", "recycle", "Lcom/raltalor/purple/android/kiosk/purple/search/IssueSearchResultViewHolder;", "Lcom/raltalor/purple/android/kiosk/purple/search/IssuePageResultViewHolder;", "Lcom/raltalor/purple/android/kiosk/purple/search/ChannelResultHeaderViewHolder;", "app-purple_release"})
public abstract class DisplayableSearchResultHolder<T extends DisplayableSearchResult> extends RecyclerView.ViewHolder {
    public abstract void display(T t);

    public abstract void recycle();

    private DisplayableSearchResultHolder(View view) {
        super(view);
    }

    // Lets the sealed subclasses reach the private constructor.
    public DisplayableSearchResultHolder(View view, DefaultConstructorMarker marker) {
        this(view);
    }
}
