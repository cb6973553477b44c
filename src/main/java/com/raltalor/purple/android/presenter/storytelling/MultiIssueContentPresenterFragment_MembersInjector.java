package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.kiosk.IssueStorage;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MultiIssueContentPresenterFragment_MembersInjector implements MembersInjector<MultiIssueContentPresenterFragment> {
    private final Provider<StorytellingFragmentFactory> fragmentFactoryProvider;
    private final Provider<MenuManager> menuManagerProvider;
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<PresenterMode> presenterModeProvider;
    private final Provider<IssueStorage> issueContentManagerProvider;
    private final Provider<GenericViewModelFactory<MultiIssueContentPresenterFragmentViewModel>> viewModelFactoryProvider;

    public MultiIssueContentPresenterFragment_MembersInjector(Provider<StorytellingFragmentFactory> fragmentFactoryProvider,
            Provider<MenuManager> menuManagerProvider, Provider<ActionUrlManager> actionUrlManagerProvider,
            Provider<PresenterMode> presenterModeProvider, Provider<IssueStorage> issueContentManagerProvider,
            Provider<GenericViewModelFactory<MultiIssueContentPresenterFragmentViewModel>> viewModelFactoryProvider) {
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.menuManagerProvider = menuManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.presenterModeProvider = presenterModeProvider;
        this.issueContentManagerProvider = issueContentManagerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public void injectMembers(MultiIssueContentPresenterFragment instance) {
        injectFragmentFactory(instance, fragmentFactoryProvider.get());
        injectMenuManager(instance, menuManagerProvider.get());
        injectActionUrlManager(instance, actionUrlManagerProvider.get());
        injectPresenterMode(instance, presenterModeProvider.get());
        injectIssueContentManager(instance, issueContentManagerProvider.get());
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    public static void injectFragmentFactory(MultiIssueContentPresenterFragment instance, StorytellingFragmentFactory fragmentFactory) {
        instance.fragmentFactory = fragmentFactory;
    }

    public static void injectMenuManager(MultiIssueContentPresenterFragment instance, MenuManager menuManager) {
        instance.menuManager = menuManager;
    }

    public static void injectActionUrlManager(MultiIssueContentPresenterFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void injectPresenterMode(MultiIssueContentPresenterFragment instance, PresenterMode presenterMode) {
        instance.presenterMode = presenterMode;
    }

    public static void injectIssueContentManager(MultiIssueContentPresenterFragment instance, IssueStorage issueContentManager) {
        instance.issueContentManager = issueContentManager;
    }

    public static void injectViewModelFactory(MultiIssueContentPresenterFragment instance,
            GenericViewModelFactory<MultiIssueContentPresenterFragmentViewModel> viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
