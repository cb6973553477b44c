package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.presenter.AppComponent;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

public final class IssuePagerFragment_MembersInjector {

    private IssuePagerFragment_MembersInjector() {
    }

    public static void injectScriptEngine(IssuePagerFragment instance, ScriptEngine scriptEngine) {
        instance.scriptEngine = scriptEngine;
    }

    public static void injectFragmentFactory(IssuePagerFragment instance, StorytellingFragmentFactory storytellingFragmentFactory) {
        instance.storytellingFragmentFactory = storytellingFragmentFactory;
    }

    public static void injectPresenterManager(IssuePagerFragment instance, AppComponent presenterContext) {
        instance.presenterContext = presenterContext;
    }

    public static void injectFileStore(IssuePagerFragment instance, FileStore storytellingContentProvider) {
        instance.storytellingContentProvider = storytellingContentProvider;
    }

    public static void injectPurpleContentProvider(IssuePagerFragment instance, PurpleContentProvider purpleContentProvider) {
        instance.purpleContentProvider = purpleContentProvider;
    }

    public static void injectPresenterScope(IssuePagerFragment instance, PresenterScope trackingService) {
        instance.trackingService = trackingService;
    }

    public static void injectIssuePagerConfiguration(IssuePagerFragment instance, IssuePagerConfiguration issuePagerConfiguration) {
        instance.issuePagerConfiguration = issuePagerConfiguration;
    }

    public static void injectPresenterMode(IssuePagerFragment instance, PresenterMode presenterMode) {
        instance.presenterMode = presenterMode;
    }

    public static void injectViewModelFactory(IssuePagerFragment instance, GenericViewModelFactory<IssuePagerFragmentViewModel> viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectActionUrlManager(IssuePagerFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void injectMultiPageShareManager(IssuePagerFragment instance, SharingManager sharingManager) {
        instance.sharingManager = sharingManager;
    }

    public static void injectStoreManager(IssuePagerFragment instance, StoreManager kioskPurchasesManager) {
        instance.kioskPurchasesManager = kioskPurchasesManager;
    }
}
