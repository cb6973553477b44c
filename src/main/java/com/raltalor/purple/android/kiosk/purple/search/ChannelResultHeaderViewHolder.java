package com.raltalor.purple.android.kiosk.purple.search;

import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.view.ViewUtils;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\u0015\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\u0010\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\u0002H\u0016J\b\u0010\r\u001a\u00020\u000bH\u0016R\u000e\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/search/ChannelResultHeaderViewHolder;", "Lcom/raltalor/purple/android/kiosk/purple/search/DisplayableSearchResultHolder;", "Lcom/raltalor/purple/android/kiosk/purple/search/ChannelResultHeader;", "view", "Landroid/view/View;", "appMenuManager", "Lcom/raltalor/purple/android/app/menu/AppMenuManager;", "(Landroid/view/View;Lcom/raltalor/purple/android/app/menu/AppMenuManager;)V", "pageTitleTextView", "Landroid/widget/TextView;", "display", "", "result", "recycle", "app-purple_release"})
public final class ChannelResultHeaderViewHolder extends DisplayableSearchResultHolder<ChannelResultHeader> {
    private final TextView pageTitleTextView;

    public final void display(ChannelResultHeader channelResultHeader) {
    }

    @Override
    public final void recycle() {
    }

    public ChannelResultHeaderViewHolder(View view, AppMenuManager menuManager) {
        super(view, null);
        View findById = ViewUtils.findById(view, R.id.txt_page_title);
        this.pageTitleTextView = (TextView) findById;
        AppMenuEntry findItem = menuManager.findItem("purple://kiosk/feed/open");
        if (findItem == null) {
            this.pageTitleTextView.setText(R.string.newsfeed);
            return;
        }
        this.pageTitleTextView.setText(findItem.getTitle());
    }
}
