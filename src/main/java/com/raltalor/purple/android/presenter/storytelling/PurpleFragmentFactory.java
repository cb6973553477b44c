package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.TocSettings;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragment;
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0L\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0016\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0017JR\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00062\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\r2\u0006\u0010\u0011\u001a\u00020\r2\u0006\u0010\u0012\u001a\u00020\r2\u0006\u0010\u0013\u001a\u00020\u00142\b\u0010\u0015\u001a\u0004\u0018\u00010\u0016H\u0016J\u0010\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001aH\u0017\u00a8\u0006\u001b", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/PurpleStorytellingFragmentFactory;", "Lcom/raltalor/purple/android/presenter/storytelling/StorytellingFragmentFactory;", "()V", "createContentLoaderFragment", "Lcom/raltalor/purple/android/presenter/storytelling/BaseContentLoaderFragment;", "baseIssue", "Lcom/raltalor/purple/android/kiosk/purple/model/database/BaseIssue;", "createIssuePagerFragment", "Landroid/support/v4/app/Fragment;", "issue", "contentBundle", "Lcom/raltalor/purple/android/commons/bundle/ContentBundle;", "disableTocMenuButton", "", "tocStyle", "Lcom/raltalor/purple/android/kiosk/purple/model/TocStyle;", "pageLabelsEnabled", "isForceContentSharingEnabled", "contentShareIconDisabled", "initialPage", "", "bookmark", "Lcom/raltalor/purple/android/app/bookmarks/Bookmark;", "createStorytellingFragment", "Lcom/raltalor/purple/android/presenter/storytelling/StorytellingFragment;", "arguments", "Lcom/raltalor/purple/storytellingengine/android/BaseStorytellingFragment$Arguments;", "app-purple_release"})
public class PurpleFragmentFactory implements StorytellingFragmentFactory {
    @Override
    public StorytellingContentFragment createStorytellingFragment(BaseStorytellingFragment.FragmentArguments fragmentArguments) {
        Intrinsics.checkParameterIsNotNull(fragmentArguments, "arguments");
        return (StorytellingContentFragment) PresenterStorytellingFragment.Companion.newInstance(fragmentArguments);
    }

    @Override
    public BaseContentLoaderFragment createContentLoaderFragment(Publication baseIssue) {
        Intrinsics.checkParameterIsNotNull(baseIssue, "baseIssue");
        TocSettings tocSettings;
        ChannelArticleContentLoaderFragment.Companion companion;
        if (baseIssue instanceof Issue) {
            Issue issue = (Issue) baseIssue;
            Publication2 publication = issue.getEdition();
            Intrinsics.checkExpressionValueIsNotNull(publication, "baseIssue.publication");
            tocSettings = publication.getSettings();
            // Channel issues get their own loader, all other issues use the kiosk loader
            if (IssueUtils.isChannel(issue)) {
                companion = ChannelArticleContentLoaderFragment.companion;
                Intrinsics.checkExpressionValueIsNotNull(tocSettings, "tocSettings");
                return (BaseContentLoaderFragment) companion.newInstance(issue, tocSettings);
            }
            KioskIssueContentLoaderFragment.Companion companion2 = KioskIssueContentLoaderFragment.companion;
            Intrinsics.checkExpressionValueIsNotNull(tocSettings, "tocSettings");
            return (BaseContentLoaderFragment) companion2.newInstance(baseIssue, tocSettings);
        } else if (baseIssue instanceof Issue2) {
            Issue parentIssue = ((Issue2) baseIssue).getPublication();
            Intrinsics.checkExpressionValueIsNotNull(parentIssue, "baseIssue.parentIssue");
            Publication2 parentPublication = parentIssue.getEdition();
            Intrinsics.checkExpressionValueIsNotNull(parentPublication, "baseIssue.parentIssue.publication");
            tocSettings = parentPublication.getSettings();
            KioskIssueContentLoaderFragment.Companion companion3 = KioskIssueContentLoaderFragment.companion;
            Intrinsics.checkExpressionValueIsNotNull(tocSettings, "tocSettings");
            return (BaseContentLoaderFragment) companion3.newInstance(baseIssue, tocSettings);
        } else {
            Object[] objArr = new Object[]{baseIssue};
            String format = String.format("Only Issues and PreviewIssues are supported, got %s", Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
            throw new IllegalArgumentException(format);
        }
    }

    @Override
    public Fragment createIssuePagerFragment(Publication issue, ContentBundle contentBundle, boolean disableTocMenu, TocStyle codeTocStyle, boolean pageLabels, boolean share, boolean disableShare, int index, Bookmark bookmark) {
        Intrinsics.checkParameterIsNotNull(issue, "issue");
        Intrinsics.checkParameterIsNotNull(contentBundle, "contentBundle");
        Intrinsics.checkParameterIsNotNull(codeTocStyle, "tocStyle");
        return (Fragment) IssuePagerFragment.Companion.newInstance(issue, contentBundle, disableTocMenu, codeTocStyle, pageLabels, share, disableShare, index, bookmark);
    }
}
