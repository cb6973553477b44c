package com.raltalor.purple.android.kiosk.purple.search;

import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016\u00a8\u0006\u0005", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/search/ChannelResultHeader;", "Lcom/raltalor/purple/android/kiosk/purple/model/network/DisplayableSearchResult;", "()V", "getId", "", "app-purple_release"})
public final class ChannelResultHeader implements DisplayableSearchResult {
    @Override
    public final String getId() {
        String simpleName = getClass().getSimpleName();
        return simpleName;
    }
}
