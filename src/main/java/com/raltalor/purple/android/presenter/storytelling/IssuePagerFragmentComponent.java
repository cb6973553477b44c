package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.MultiPageShareDialogFragment;
import com.raltalor.purple.storytellingengine.android.EngineConfig;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\u00000\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001\u000eJ\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0006\u001a\u00020\u0007H&J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\b\u001a\u00020\tH&J\b\u0010\n\u001a\u00020\u000bH&J\b\u0010\f\u001a\u00020\rH&\u00a8\u0006\u000f", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragmentComponent;", "", "inject", "", "issuePagerFragment", "Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragment;", "presenterStorytellingFragment", "Lcom/raltalor/purple/android/presenter/storytelling/PresenterStorytellingFragment;", "multiPageShareDialogFragment", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareDialogFragment;", "metadataManager", "Lcom/raltalor/purple/android/app/metadata/MetadataManager;", "storytellingConfig", "Lcom/raltalor/purple/storytellingengine/android/StorytellingConfig;", "Builder", "app-purple_release"})
public interface IssuePagerFragmentComponent {
    EngineConfig getStorytellingConfig();

    MetadataManager getMetadataManager();

    void inject(IssuePagerFragment issuePagerFragment);

    void inject(MultiPageShareDialogFragment multiPageShareDialogFragment);

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\u0010\u0010\u0004\u001a\u00020\u00002\u0006\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragmentComponent$Builder;", "", "build", "Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragmentComponent;", "issuePagerModule", "fragmentModule", "Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragmentModule;", "app-purple_release"})
    public interface Builder {
        Builder issuePagerModule(IssuePagerFragmentModule issuePagerFragmentModule);

        IssuePagerFragmentComponent build();
    }
}
