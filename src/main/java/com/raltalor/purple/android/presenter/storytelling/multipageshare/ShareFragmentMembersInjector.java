/*
 * Holds providers for the three dependencies of MultiPageShareDialogFragment and offers one static
 * method per dependency that writes it straight into the fragment's field. The static methods do
 * not read the stored providers; each one just assigns the value it is given and overwrites any
 * earlier value.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerConfiguration;

import javax.inject.Provider;

public final class ShareFragmentMembersInjector {
    private final Provider<PurpleContentProvider> contentProviderSource;
    /**
     * Supplies the IssuePagerConfiguration that injectPresenter stores in the fragment.
     */
    private final Provider<IssuePagerConfiguration> presenterProvider;
    private final Provider<SharingManager> sharingManagerProvider;

    public ShareFragmentMembersInjector(Provider<IssuePagerConfiguration> presenterProvider, Provider<SharingManager> sharingManagerProvider, Provider<PurpleContentProvider> contentProviderSource) {
        this.presenterProvider = presenterProvider;
        this.sharingManagerProvider = sharingManagerProvider;
        this.contentProviderSource = contentProviderSource;
    }

    /**
     * The fragment field is assigned directly, so it must stay visible to this package.
     */
    public static void injectPresenter(MultiPageShareDialogFragment multiSharePageDialogFragment, IssuePagerConfiguration issuePagerConfiguration) {
        multiSharePageDialogFragment.issuePagerConfiguration = issuePagerConfiguration;
    }

    public static void injectSharingManager(MultiPageShareDialogFragment multiSharePageDialogFragment, SharingManager sharingManager) {
        multiSharePageDialogFragment.sharingManager = sharingManager;
    }

    /**
     * Gives the fragment the content provider that MultiSharePageViewHolder needs to resolve
     * cached thumbnail paths.
     */
    public static void injectContentProvider(MultiPageShareDialogFragment multiSharePageDialogFragment, PurpleContentProvider purpleContentProvider) {
        multiSharePageDialogFragment.purpleContentProvider = purpleContentProvider;
    }
}
