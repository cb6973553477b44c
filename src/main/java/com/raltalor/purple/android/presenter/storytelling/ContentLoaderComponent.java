package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragment;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001\nJ\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0006\u001a\u00020\u0007H&J\b\u0010\b\u001a\u00020\tH&\u00a8\u0006\u000b", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/ContentLoaderComponent;",
        "", "inject", "", "channelArticleContentLoaderFragment",
        "Lcom/raltalor/purple/android/presenter/storytelling/channels/ChannelArticleContentLoaderFragment;",
        "kioskIssueContentLoaderFragment",
        "Lcom/raltalor/purple/android/presenter/storytelling/kiosk/KioskIssueContentLoaderFragment;",
        "issuePagerFragmentComponentBuilder",
        "Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragmentComponent$Builder;", "Builder",
        "app-purple_release"})
public interface ContentLoaderComponent {
    void inject(ChannelArticleContentLoaderFragment channelArticleContentLoaderFragment);

    void inject(KioskIssueContentLoaderFragment kioskIssueContentLoaderFragment);

    IssuePagerFragmentComponent.Builder getIssuePagerBuilder();

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00002\u0006\u0010\u0003\u001a\u00020\u0004H'J\b\u0010\u0005\u001a\u00020\u0006H&J\u0010\u0010\u0007\u001a\u00020\u00002\u0006\u0010\b\u001a\u00020\tH&\u00a8\u0006\n", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/ContentLoaderComponent$Builder;",
            "", "bindIssueId", "issueId", "", "build",
            "Lcom/raltalor/purple/android/presenter/storytelling/ContentLoaderComponent;", "contentLoaderModule",
            "module", "Lcom/raltalor/purple/android/presenter/storytelling/ContentLoaderModule;", "app-purple_release"})
    interface Builder {
        ContentLoaderComponent build();

        Builder bindIssueId(String str);

        Builder setContentLoaderModule(ContentLoaderModule contentLoaderModule);
    }
}
