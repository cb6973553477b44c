package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H'JV\u0010\u0006\u001a\u00020\u00072\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000b2\u0006\u0010\u000f\u001a\u00020\u000b2\u0006\u0010\u0010\u001a\u00020\u000b2\b\b\u0002\u0010\u0011\u001a\u00020\u00122\n\b\u0002\u0010\u0013\u001a\u0004\u0018\u00010\u0014H&J\u0010\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0018H'\u00a8\u0006\u0019", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/StorytellingFragmentFactory;",
        "", "createContentLoaderFragment",
        "Lcom/raltalor/purple/android/presenter/storytelling/BaseContentLoaderFragment;", "issue",
        "Lcom/raltalor/purple/android/kiosk/purple/model/database/BaseIssue;", "createIssuePagerFragment",
        "Landroid/support/v4/app/Fragment;", "contentBundle",
        "Lcom/raltalor/purple/android/commons/bundle/ContentBundle;", "disableTocMenuButton", "", "tocStyle",
        "Lcom/raltalor/purple/android/kiosk/purple/model/TocStyle;", "pageLabelsEnabled", "isForceContentSharingEnabled",
        "contentShareIconDisabled", "initialPage", "", "bookmark",
        "Lcom/raltalor/purple/android/app/bookmarks/Bookmark;", "createStorytellingFragment",
        "Lcom/raltalor/purple/android/presenter/storytelling/StorytellingFragment;", "arguments",
        "Lcom/raltalor/purple/storytellingengine/android/BaseStorytellingFragment$Arguments;", "app-purple_release"})
public abstract interface StorytellingFragmentFactory {
  public abstract StorytellingContentFragment createStorytellingFragment(BaseStorytellingFragment.FragmentArguments arguments);

  public abstract Fragment createIssuePagerFragment(Publication publication, ContentBundle contentBundle, boolean disableTocMenuButton, TocStyle tocStyle, boolean pageLabelsEnabled, boolean forceContentSharingEnabled, boolean contentShareIconDisabled, int initialPage, Bookmark bookmark);

  public abstract BaseContentLoaderFragment createContentLoaderFragment(Publication publication);
}
