/*
 * Builds the storytelling presenter's dependency graph as four nested Dagger component levels:
 * this presenter-wide component, an ActivityComponent, a content loader FragmentComponent and an
 * issue pager component. Each inner level is a non-static inner class, so it reads the providers
 * of the levels that enclose it and can be reached only through its parent's builder method. Each
 * initialize wires providers in dependency order, most wrapped in DoubleCheck so a binding yields
 * one instance per component object. The inject methods then push those instances into fragments
 * through member injectors, and builders throw IllegalStateException when a required input is
 * missing.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;
import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.ApplicationContextFactory;
import com.raltalor.purple.android.commons.ConnectivityManagerFactory;
import com.raltalor.purple.android.commons.ResourcesFactory;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.commons.view.webview.PurpleContentBundleLoaderFactory;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragmentViewModel;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragmentViewModel_Factory;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragmentViewModel_MembersInjector;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragmentViewModel;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragmentViewModel_Factory;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragment_MembersInjector;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.MultiPageShareDialogFragment;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.ShareFragmentMembersInjector;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import java.util.List;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Its fields are read by the inner components through StorytellingPresenterComponent.this, so all
 * of them must be set before any ActivityComponent is built; the constructor guarantees this by
 * running initialize.
 */
public final class StorytellingPresenterComponent implements PresenterComponent {
    /**
     * Kept as a plain value for direct field injection, next to presenterModeProvider, which wraps
     * the same object for factories that need a Provider.
     */
    private PresenterMode presenterMode;
    /**
     * Wrapped in DoubleCheck, so every fragment injected from any nested component created from
     * this object receives the same StorytellingFragmentFactory.
     */
    private Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider;
    private Provider<Application> applicationProvider;
    /**
     * These three are held as bare factories, not DoubleCheck providers, so each get() on them
     * runs the factory again instead of returning a cached value.
     */
    private ApplicationContextFactory applicationContextFactory;
    private ConnectivityManagerFactory connectivityManagerFactory;
    private Provider<ConnectivityMonitor> connectivityMonitorProvider;
    private Provider<PresenterMode> presenterModeProvider;
    private ResourcesFactory resourcesFactory;

    /**
     * Private, so instances come only from Builder.build(), which has already checked that
     * application and presenterMode are set.
     */
    private StorytellingPresenterComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Returns a fresh builder each time; application and presenterMode must both be set on it
     * before build() or it throws.
     */
    public static PresenterComponent.Builder create() {
        return new Builder();
    }

    /**
     * Order matters: each create call stores the references it receives, so a provider must be
     * assigned before any factory that takes it, or a null field would be captured. For example
     * applicationProvider comes before applicationContextFactory, which comes before
     * connectivityManagerFactory, which comes before connectivityMonitorProvider.
     */
    private void initialize(final Builder builder) {
        // Needs no builder input, so it can be wired before anything else.
        this.storytellingFragmentFactoryProvider = DoubleCheck.provider(FragmentFactoryProvider.create());
        this.presenterMode = builder.presenterMode;
        // Wraps the Application that build() has already checked for null, so it can be passed
        // wherever a Provider is expected.
        this.applicationProvider = InstanceFactory.create(builder.application);
        this.applicationContextFactory = ApplicationContextFactory.create(this.applicationProvider);
        this.connectivityManagerFactory = ConnectivityManagerFactory.create(this.applicationContextFactory);
        // DoubleCheck defers the wrapped factory until the first get() and caches that result, so
        // the monitor is created once per presenter component and only when first requested.
        this.connectivityMonitorProvider = DoubleCheck.provider(ConnectivityServiceProvider.create(builder.connectivityModule, this.applicationProvider, this.connectivityManagerFactory));
        this.presenterModeProvider = InstanceFactory.create(builder.presenterMode);
        this.resourcesFactory = ResourcesFactory.create(this.applicationProvider);
    }

    @Override
    public MultiIssueContentPresenterComponent.Builder activityComponentBuilder() {
        return new ComponentBuilder();
    }

    @Override
    public void inject(StorytellingContentPresenter presenter) {
        // the presenter has no members to inject
    }

    /**
     * Setters reject null at once through Preconditions.checkNotNull, so a bad argument fails at
     * the setter call, and build() only has to catch setters that were never called.
     */
    private static final class Builder implements PresenterComponent.Builder {
        private ConnectivityModule connectivityModule;
        private Application application;
        private PresenterMode presenterMode;

        private Builder() {
        }

        @Override
        public Builder application(final Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public Builder presenterMode(final PresenterMode presenterMode) {
            this.presenterMode = Preconditions.checkNotNull(presenterMode);
            return this;
        }

        @Override
        public PresenterComponent build() {
            // The builder has no setter for connectivityModule, so this branch always runs and
            // supplies a default module.
            if (connectivityModule == null) {
                this.connectivityModule = new ConnectivityModule();
            }
            // application is checked before presenterMode, so when both are missing the exception
            // names Application.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            } else if (presenterMode == null) {
                throw new IllegalStateException(PresenterMode.class.getCanonicalName() + " must be set");
            }
            return new StorytellingPresenterComponent(this);
        }
    }

    /**
     * An inner class, so the ActivityComponent it builds is tied to this presenter component and
     * reaches its providers.
     */
    private final class ComponentBuilder implements MultiIssueContentPresenterComponent.Builder {
        private PresenterModule activityModule;
        private Activity activity;

        private ComponentBuilder() {
        }

        @Override
        public ComponentBuilder activity(final Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ComponentBuilder activityModule(final PresenterModule activityModule) {
            this.activityModule = Preconditions.checkNotNull(activityModule);
            return this;
        }

        @Override
        public MultiIssueContentPresenterComponent build() {
            // Both inputs are required; activityModule is checked first, so when both are missing
            // the message names PresenterModule.
            if (activityModule == null) {
                throw new IllegalStateException(PresenterModule.class.getCanonicalName() + " must be set");
            } else if (activity == null) {
                throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
            }
            return new ActivityComponent(this);
        }

    }

    /**
     * Activity-level scope: nearly all bindings come from the PresenterModule given to the
     * builder. It owns the IssueStorage, KioskManager and other providers that the content and
     * pager levels reuse through ActivityComponent.this.
     */
    private final class ActivityComponent implements MultiIssueContentPresenterComponent {
        private Provider<MenuManager> menuManagerProvider;
        private Provider<ActionUrlManager> actionUrlManagerProvider;
        private Provider<IssueStorage> issueContentManagerProvider;
        private Provider<KioskManager> kioskManagerProvider;
        private Provider<Activity> activityProvider;
        private Provider<List<String>> issueIdsProvider;
        private Provider<String> currentIssueIdProvider;
        private Provider<MultiIssueContentPresenterFragmentViewModel> multiIssueContentPresenterFragmentViewModelProvider;
        private Provider<PresenterScope> contentPresenterProvider;
        private Provider<AppComponent> appComponentProvider;
        private Provider<KioskApplication> kioskApplicationProvider;
        private Provider<DownloadState> navigatorStateProvider;
        private Provider<AppTracker> appTrackerProvider;
        private Provider<StoreManager> storeManagerProvider;
        private Provider<com.raltalor.purple.android.presenter.AppComponent> presenterProvider;
        private Provider<BookmarkManager> bookmarkManagerProvider;
        private Provider<AppConfiguration> appConfigProvider;
        private Provider<MetadataManager> metadataManagerProvider;

        private ActivityComponent(final ComponentBuilder componentBuilder) {
            initialize(componentBuilder);
        }

        /**
         * Each call creates a new wrapper, but all of them wrap the same DoubleCheck provider held
         * by this component.
         */
        private GenericViewModelFactory<MultiIssueContentPresenterFragmentViewModel> multiIssueContentPresenterFragmentViewModelFactory() {
            return new GenericViewModelFactory<>(this.multiIssueContentPresenterFragmentViewModelProvider);
        }

        /**
         * Order matters as in the outer initialize: activityProvider must precede issueIdsProvider
         * and currentIssueIdProvider, the kiosk manager, issue storage, issue ids and current
         * issue id providers must precede the view model provider, and kioskApplicationProvider
         * must precede navigatorStateProvider.
         */
        private void initialize(final ComponentBuilder componentBuilder) {
            this.menuManagerProvider = DoubleCheck.provider(MenuManagerFactory.create(componentBuilder.activityModule));
            this.actionUrlManagerProvider = DoubleCheck.provider(ActionUrlManagerFactory.create(componentBuilder.activityModule));
            this.issueContentManagerProvider = DoubleCheck.provider(IssueContentManagerFactory.create(componentBuilder.activityModule));
            this.kioskManagerProvider = DoubleCheck.provider(KioskManagerFactory.create(componentBuilder.activityModule));
            this.activityProvider = InstanceFactory.create(componentBuilder.activity);
            this.issueIdsProvider = DoubleCheck.provider(IssueIdsFactory.create(componentBuilder.activityModule, this.activityProvider));
            this.currentIssueIdProvider = DoubleCheck.provider(CurrentIssueIdHandlerFactory.create(componentBuilder.activityModule, this.activityProvider));
            this.multiIssueContentPresenterFragmentViewModelProvider = DoubleCheck.provider(MultiIssueContentPresenterFragmentViewModel_Factory.create(this.kioskManagerProvider, this.issueContentManagerProvider, this.issueIdsProvider, this.currentIssueIdProvider));
            this.contentPresenterProvider = DoubleCheck.provider(ContentPresenterFactory.create(componentBuilder.activityModule));
            this.appComponentProvider = DoubleCheck.provider(AppFactory.create(componentBuilder.activityModule));
            this.kioskApplicationProvider = DoubleCheck.provider(KioskApplicationFactory.create(componentBuilder.activityModule));
            this.navigatorStateProvider = DoubleCheck.provider(DownloadStateFactory.create(componentBuilder.activityModule, this.kioskApplicationProvider));
            this.appTrackerProvider = DoubleCheck.provider(AppTrackerFactory.create(componentBuilder.activityModule));
            this.storeManagerProvider = DoubleCheck.provider(StoreManagerFactory.create(componentBuilder.activityModule));
            this.presenterProvider = DoubleCheck.provider(PresenterFactory.create(componentBuilder.activityModule));
            this.bookmarkManagerProvider = DoubleCheck.provider(BookmarkManagerFactory.create(componentBuilder.activityModule));
            this.appConfigProvider = DoubleCheck.provider(AppConfigFactory.create(componentBuilder.activityModule));
            this.metadataManagerProvider = DoubleCheck.provider(MetadataManagerFactory.create(componentBuilder.activityModule));
        }

        @Override
        public void inject(final MultiIssueContentPresenterFragment multiIssueContentPresenterFragment) {
            injectFragment(multiIssueContentPresenterFragment);
        }

        @Override
        public ContentLoaderComponent.Builder contentLoaderComponentBuilder() {
            // A new builder per call; since it is an inner class of this ActivityComponent, every
            // content component it builds shares this activity's providers.
            return new FragmentComponentBuilder();
        }

        /**
         * Each get() on a DoubleCheck provider returns this component's cached instance, so
         * fragments injected through the same ActivityComponent receive the same managers;
         * presenterMode is passed directly from the outer field rather than through a provider.
         */
        private MultiIssueContentPresenterFragment injectFragment(final MultiIssueContentPresenterFragment instance) {
            MultiIssueContentPresenterFragment_MembersInjector.injectFragmentFactory(instance, StorytellingPresenterComponent.this.storytellingFragmentFactoryProvider.get());
            MultiIssueContentPresenterFragment_MembersInjector.injectMenuManager(instance, this.menuManagerProvider.get());
            MultiIssueContentPresenterFragment_MembersInjector.injectActionUrlManager(instance, this.actionUrlManagerProvider.get());
            MultiIssueContentPresenterFragment_MembersInjector.injectPresenterMode(instance, StorytellingPresenterComponent.this.presenterMode);
            MultiIssueContentPresenterFragment_MembersInjector.injectIssueContentManager(instance, this.issueContentManagerProvider.get());
            MultiIssueContentPresenterFragment_MembersInjector.injectViewModelFactory(instance, multiIssueContentPresenterFragmentViewModelFactory());
            return instance;
        }

        /**
         * Content-level scope built from one ContentLoaderModule, so every id, name and content
         * provider here refers to the same content; another build with another module yields an
         * independent set.
         */
        private final class FragmentComponent implements ContentLoaderComponent {
            private Provider<ContentBundleLoader> contentBundleLoaderProvider;
            private Provider<PurpleContentProvider> purpleContentProviderProvider;
            private Provider<String> issueIdProvider;
            private Provider<String> contentIdProvider;
            private Provider<String> contentNameProvider;
            private Provider<KioskIssueContentLoaderFragmentViewModel> kioskIssueContentLoaderFragmentViewModelProvider;
            /**
             * Held as the bare factory rather than a DoubleCheck provider, so each get() creates a
             * new channel view model, unlike the kiosk view model, which is cached per component.
             */
            private ChannelArticleContentLoaderFragmentViewModel_Factory channelArticleContentLoaderFragmentViewModelProvider;
            /**
             * Built from purpleContentProviderProvider, so within one component the
             * ContentProvider and PurpleContentProvider bindings resolve to the same object.
             */
            private Provider<ContentProvider> contentProvider;

            private FragmentComponent(final FragmentComponentBuilder fragmentComponentBuilder) {
                initialize(fragmentComponentBuilder);
            }

            private GenericViewModelFactory<KioskIssueContentLoaderFragmentViewModel> kioskIssueContentLoaderFragmentViewModelFactory() {
                return new GenericViewModelFactory<>(this.kioskIssueContentLoaderFragmentViewModelProvider);
            }

            private GenericViewModelFactory<ChannelArticleContentLoaderFragmentViewModel> channelArticleContentLoaderFragmentViewModelFactory() {
                return new GenericViewModelFactory<>(this.channelArticleContentLoaderFragmentViewModelProvider);
            }

            /**
             * purpleContentProviderProvider must be assigned before both view model providers and
             * contentProvider, and the bundle loader and the three String providers before the
             * view model providers. contentProvider is assigned last because only the issue pager
             * level reads it.
             */
            private void initialize(final FragmentComponentBuilder fragmentComponentBuilder) {
                // The bundle loader factory takes no inputs; DoubleCheck makes one loader per
                // content component.
                this.contentBundleLoaderProvider = DoubleCheck.provider(ContentBundleLoaderFactory.create(fragmentComponentBuilder.contentLoaderModule, PurpleContentBundleLoaderFactory.create()));
                // Built on the activity-level IssueStorage provider, so all content components of
                // one activity share that storage while each gets its own PurpleContentProvider
                // for its content id.
                this.purpleContentProviderProvider = DoubleCheck.provider(PurpleContentProviderFactory.create(fragmentComponentBuilder.contentLoaderModule, ActivityComponent.this.issueContentManagerProvider));
                this.issueIdProvider = DoubleCheck.provider(IssueIdFactory.create(fragmentComponentBuilder.contentLoaderModule));
                this.contentIdProvider = DoubleCheck.provider(ContentIdFactory.create(fragmentComponentBuilder.contentLoaderModule));
                this.contentNameProvider = DoubleCheck.provider(ContentNameFactory.create(fragmentComponentBuilder.contentLoaderModule));
                // Several arguments share the type Provider<String>, so their order (issue id,
                // content id, content name) must match the view model factory's create signature;
                // swapping them would still compile but inject the wrong strings.
                this.kioskIssueContentLoaderFragmentViewModelProvider = DoubleCheck.provider(KioskIssueContentLoaderFragmentViewModel_Factory.create(ActivityComponent.this.kioskManagerProvider, this.contentBundleLoaderProvider,
                        ActivityComponent.this.issueContentManagerProvider, (Provider) this.purpleContentProviderProvider, ActivityComponent.this.appComponentProvider, ActivityComponent.this.contentPresenterProvider, this.issueIdProvider, this.contentIdProvider, this.contentNameProvider));
                // The channel view model receives only the issue id of the three strings, plus the
                // connectivity monitor from the presenter-wide component.
                this.channelArticleContentLoaderFragmentViewModelProvider = ChannelArticleContentLoaderFragmentViewModel_Factory.create(ActivityComponent.this.kioskManagerProvider, this.contentBundleLoaderProvider, ActivityComponent.this.issueContentManagerProvider,
                        ActivityComponent.this.storeManagerProvider, (Provider) this.purpleContentProviderProvider, StorytellingPresenterComponent.this.connectivityMonitorProvider, this.issueIdProvider);
                this.contentProvider = DoubleCheck.provider(ContentProviderFactory.create(fragmentComponentBuilder.contentLoaderModule, this.purpleContentProviderProvider));
            }

            @Override
            public void inject(final KioskIssueContentLoaderFragment kioskIssueContentLoaderFragment) {
                injectKioskIssueContentLoaderFragment(kioskIssueContentLoaderFragment);
            }

            @Override
            public void inject(final ChannelArticleContentLoaderFragment channelArticleContentLoaderFragment) {
                injectChannelArticleContentLoaderFragment(channelArticleContentLoaderFragment);
            }

            @Override
            public IssuePagerFragmentComponent.Builder getIssuePagerBuilder() {
                // A new builder per call; as an inner class of this FragmentComponent it ties the
                // issue pager to this content's providers.
                return new IssuePagerFragmentComponentBuilder();
            }

            private KioskIssueContentLoaderFragment injectKioskIssueContentLoaderFragment(
                    KioskIssueContentLoaderFragment instance) {
                // The fragment factory is set through ContentMembersInjector first, then the
                // kiosk-specific members; the view model arrives as a GenericViewModelFactory
                // wrapping the cached provider.
                ContentMembersInjector.injectField(instance, StorytellingPresenterComponent.this.storytellingFragmentFactoryProvider.get());
                KioskIssueContentLoaderFragment_MembersInjector.injectKioskManager(instance, ActivityComponent.this.kioskManagerProvider.get());
                KioskIssueContentLoaderFragment_MembersInjector.injectPresenterScope(instance, ActivityComponent.this.contentPresenterProvider.get());
                KioskIssueContentLoaderFragment_MembersInjector.injectPresenterHolder(instance, kioskIssueContentLoaderFragmentViewModelFactory());
                KioskIssueContentLoaderFragment_MembersInjector.injectKioskIssueNavigator(instance, ActivityComponent.this.navigatorStateProvider.get());
                return instance;
            }

            private ChannelArticleContentLoaderFragment injectChannelArticleContentLoaderFragment(final ChannelArticleContentLoaderFragment instance) {
                // Follows the kiosk injection and adds KioskApplication and AppTracker; its view
                // model factory wraps the uncached provider created in initialize.
                ContentMembersInjector.injectField(instance, StorytellingPresenterComponent.this.storytellingFragmentFactoryProvider.get());
                ChannelArticleContentLoaderFragmentViewModel_MembersInjector.injectKioskApplication(instance, ActivityComponent.this.kioskApplicationProvider.get());
                ChannelArticleContentLoaderFragmentViewModel_MembersInjector.injectKioskManager(instance, ActivityComponent.this.kioskManagerProvider.get());
                ChannelArticleContentLoaderFragmentViewModel_MembersInjector.injectPresenterScope(instance, ActivityComponent.this.contentPresenterProvider.get());
                ChannelArticleContentLoaderFragmentViewModel_MembersInjector.injectAppTracker(instance, ActivityComponent.this.appTrackerProvider.get());
                ChannelArticleContentLoaderFragmentViewModel_MembersInjector.injectLoader(instance, channelArticleContentLoaderFragmentViewModelFactory());
                return instance;
            }

            /**
             * Issue pager scope configured by an IssuePagerFragmentModule. It turns the content
             * level's ContentProvider into a FileStore and combines it with a ScriptEngine,
             * application resources and the KioskApplication into the EngineConfig returned by
             * getStorytellingConfig.
             */
            private final class IssuePagerFragmentComponentImpl implements IssuePagerFragmentComponent {
                private Provider<ScriptEngine> scriptEngineProvider;
                private Provider<FileStore> contentStorytellingEngineProvider;
                private Provider<IssuePagerConfiguration> issuePagerConfigurationProvider;
                private Provider<IssuePagerFragmentViewModel> issuePagerFragmentViewModelProvider;
                private Provider<SharingManager> multiPageShareManagerProvider;
                private Provider<EngineConfig> engineConfigProvider;

                private IssuePagerFragmentComponentImpl(final IssuePagerFragmentComponentBuilder issuePagerFragmentComponentBuilder) {
                    initialize(issuePagerFragmentComponentBuilder);
                }

                private GenericViewModelFactory<IssuePagerFragmentViewModel> issuePagerPresenterViewModelFactory() {
                    return new GenericViewModelFactory<>(this.issuePagerFragmentViewModelProvider);
                }

                /**
                 * scriptEngineProvider and contentStorytellingEngineProvider must be set before
                 * engineConfigProvider, and issuePagerConfigurationProvider before
                 * issuePagerFragmentViewModelProvider, since each factory stores the references it
                 * is given.
                 */
                private void initialize(final IssuePagerFragmentComponentBuilder issuePagerFragmentComponentBuilder) {
                    // Takes no inputs and is cached, so IssuePagerFragment and the EngineConfig of
                    // one pager component use the same ScriptEngine.
                    this.scriptEngineProvider = DoubleCheck.provider(BaseConfigFactory.create());
                    // Uses the content level's cached ContentProvider, so the FileStore reads the
                    // same content that this content component was built for.
                    this.contentStorytellingEngineProvider = DoubleCheck.provider(ContentStorytellingEngineFactory.create(FragmentComponent.this.contentProvider));
                    this.issuePagerConfigurationProvider = DoubleCheck.provider(PresenterParamsFactory.create(issuePagerFragmentComponentBuilder.issuePagerFragmentModule, StorytellingPresenterComponent.this.applicationProvider));
                    this.issuePagerFragmentViewModelProvider = DoubleCheck.provider(IssuePagerFragmentViewModelFactory.create(this.issuePagerConfigurationProvider,
                            StorytellingPresenterComponent.this.presenterModeProvider, ActivityComponent.this.kioskManagerProvider, ActivityComponent.this.bookmarkManagerProvider));
                    // Cached, so IssuePagerFragment and MultiPageShareDialogFragment injected from
                    // one pager component share a single SharingManager.
                    this.multiPageShareManagerProvider = DoubleCheck.provider(PresenterModelFactory.create(ActivityComponent.this.appConfigProvider, ActivityComponent.this.kioskManagerProvider));
                    this.engineConfigProvider = DoubleCheck.provider(StorytellingConfigFactory.create(issuePagerFragmentComponentBuilder.issuePagerFragmentModule, StorytellingPresenterComponent.this.applicationProvider,
                            this.contentStorytellingEngineProvider, this.scriptEngineProvider, StorytellingPresenterComponent.this.resourcesFactory, ActivityComponent.this.kioskApplicationProvider));
                }

                @Override
                public void inject(final IssuePagerFragment issuePagerFragment) {
                    injectIssuePagerFragment(issuePagerFragment);
                }

                @Override
                public void inject(final MultiPageShareDialogFragment multiPageShareDialogFragment) {
                    injectMultiPageShareDialogFragment(multiPageShareDialogFragment);
                }

                @Override
                public MetadataManager getMetadataManager() {
                    // Exposes the activity-level cached MetadataManager directly; each call
                    // returns the same instance.
                    return ActivityComponent.this.metadataManagerProvider.get();
                }

                @Override
                public EngineConfig getStorytellingConfig() {
                    return this.engineConfigProvider.get();
                }

                private IssuePagerFragment injectIssuePagerFragment(final IssuePagerFragment instance) {
                    // The FileStore and PurpleContentProvider injected here are the same cached
                    // instances that feed the EngineConfig and the content-level bindings, so the
                    // fragment and the engine work on one content source.
                    IssuePagerFragment_MembersInjector.injectScriptEngine(instance, this.scriptEngineProvider.get());
                    IssuePagerFragment_MembersInjector.injectFragmentFactory(instance, StorytellingPresenterComponent.this.storytellingFragmentFactoryProvider.get());
                    IssuePagerFragment_MembersInjector.injectPresenterManager(instance, ActivityComponent.this.presenterProvider.get());
                    IssuePagerFragment_MembersInjector.injectFileStore(instance, this.contentStorytellingEngineProvider.get());
                    IssuePagerFragment_MembersInjector.injectPurpleContentProvider(instance, FragmentComponent.this.purpleContentProviderProvider.get());
                    IssuePagerFragment_MembersInjector.injectPresenterScope(instance, ActivityComponent.this.contentPresenterProvider.get());
                    IssuePagerFragment_MembersInjector.injectIssuePagerConfiguration(instance, this.issuePagerConfigurationProvider.get());
                    IssuePagerFragment_MembersInjector.injectPresenterMode(instance, StorytellingPresenterComponent.this.presenterMode);
                    IssuePagerFragment_MembersInjector.injectViewModelFactory(instance, issuePagerPresenterViewModelFactory());
                    IssuePagerFragment_MembersInjector.injectActionUrlManager(instance, ActivityComponent.this.actionUrlManagerProvider.get());
                    IssuePagerFragment_MembersInjector.injectMultiPageShareManager(instance, this.multiPageShareManagerProvider.get());
                    IssuePagerFragment_MembersInjector.injectStoreManager(instance, ActivityComponent.this.storeManagerProvider.get());
                    return instance;
                }

                private MultiPageShareDialogFragment injectMultiPageShareDialogFragment(
                        final MultiPageShareDialogFragment instance) {
                    // Receives the same IssuePagerConfiguration and SharingManager instances as
                    // the IssuePagerFragment of this pager component, plus the content-level
                    // PurpleContentProvider.
                    ShareFragmentMembersInjector.injectPresenter(instance, this.issuePagerConfigurationProvider.get());
                    ShareFragmentMembersInjector.injectSharingManager(instance, this.multiPageShareManagerProvider.get());
                    ShareFragmentMembersInjector.injectContentProvider(instance, FragmentComponent.this.purpleContentProviderProvider.get());
                    return instance;
                }
            }

            private final class IssuePagerFragmentComponentBuilder implements IssuePagerFragmentComponent.Builder {
                private IssuePagerFragmentModule issuePagerFragmentModule;

                @Override
                public IssuePagerFragmentComponentBuilder issuePagerModule(final IssuePagerFragmentModule issuePagerFragmentModule) {
                    // A null module fails here with NullPointerException; build() then only has to
                    // detect that the setter was never called.
                    this.issuePagerFragmentModule = Preconditions.checkNotNull(issuePagerFragmentModule);
                    return this;
                }

                @Override
                public IssuePagerFragmentComponent build() {
                    if (issuePagerFragmentModule == null) {
                        throw new IllegalStateException(IssuePagerFragmentModule.class.getCanonicalName() + " must be set");
                    }
                    return new IssuePagerFragmentComponentImpl(this);
                }
            }
        }

        private final class FragmentComponentBuilder implements ContentLoaderComponent.Builder {
            private ContentLoaderModule contentLoaderModule;
            private String issueId;

            @Override
            public FragmentComponentBuilder setContentLoaderModule(
                    final ContentLoaderModule contentLoaderModule) {
                this.contentLoaderModule = Preconditions.checkNotNull(contentLoaderModule);
                return this;
            }

            @Override
            public FragmentComponentBuilder bindIssueId(final String issueId) {
                this.issueId = Preconditions.checkNotNull(issueId);
                return this;
            }

            @Override
            public ContentLoaderComponent build() {
                // contentLoaderModule is checked first, then issueId; the second message names
                // java.lang.String because the missing input is the bound issue id.
                if (contentLoaderModule == null) {
                    throw new IllegalStateException(ContentLoaderModule.class.getCanonicalName() + " must be set");
                } else if (issueId == null) {
                    throw new IllegalStateException(String.class.getCanonicalName() + " must be set");
                }
                return new FragmentComponent(this);
            }
        }
    }
}
