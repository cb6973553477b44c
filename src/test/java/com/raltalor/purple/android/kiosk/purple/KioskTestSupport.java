package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.gson.Gson;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.g.Presenter;
import com.raltalor.purple.android.commons.g.PresenterRegistry;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBillingStrategy;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.PurpleEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseManager;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Provider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the kiosk tests share: waiting on the main looper, the kiosk over the backend stand-in, and collaborators they don't exercise. */
public final class KioskTestSupport {

    private KioskTestSupport() {
    }

    /** A kiosk screen that hosts the screen under test, with the test's kiosk component, and keeps its presenters. */
    public static class PresenterHostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent, PresenterRegistry {
        public static PurpleKioskContextActivityComponent component;

        private final Map<Long, Presenter<?>> presenters = new HashMap<>();
        private long nextIndex;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Presenter<?>> T getPresenter(long index) {
            return (T) presenters.get(index);
        }

        @Override
        public void putPresenter(long index, Presenter<?> presenter) {
            presenters.put(index, presenter);
        }

        @Override
        public long nextIndex() {
            return nextIndex++;
        }
    }

    public interface Condition {
        boolean met();
    }

    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("timed out", condition.met());
    }

    /** A stand-in for a collaborator this test doesn't exercise: completables complete, the rest answers defaults. */
    public static <T> T stub(Class<T> type) {
        return proxy(type, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == Completable.class) {
                return Completable.complete();
            } else if (result == Observable.class) {
                return Observable.never();
            } else if (result == boolean.class) {
                return false;
            } else if (result == int.class) {
                return 0;
            } else if (result == long.class) {
                return 0L;
            }
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** A kiosk activity component with the config and event bus, handing what it injects to {@code inject}. */
    public static PurpleKioskContextActivityComponent component(KioskAppConfig config, KioskEventBus bus, Consumer<Object> inject) {
        return proxy(PurpleKioskContextActivityComponent.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getKioskAppConfig":
                    return config;
                case "getKioskEventBus":
                    return bus;
                case "inject":
                    inject.accept(args[0]);
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /** The builder of a kiosk component that injects the kiosk context with {@code inject}; the test hands out its activity component. */
    public static KioskComponent.Builder kioskComponent(Consumer<PurpleKioskContext> inject) {
        return new KioskComponent.Builder() {
            @Override public KioskComponent.Builder application(Application app) { return this; }
            @Override public KioskComponent.Builder kioskContext(PurpleKioskContext context) { return this; }
            @Override public KioskComponent build() {
                return new KioskComponent() {
                    @Override public void inject(PurpleKioskContext instance) { inject.accept(instance); }

                    @Override public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
                        throw new UnsupportedOperationException("the test hands its activity component itself");
                    }
                };
            }
        };
    }

    /** Makes the kiosk the Purple application's kiosk context. */
    public static void hostKiosk(PurpleKioskContext kiosk) throws ReflectiveOperationException {
        Field field = PurpleApplication.class.getDeclaredField("kioskContext");
        field.setAccessible(true);
        field.set(RuntimeEnvironment.getApplication(), kiosk);
    }

    /** A started {@link PresenterHostActivity}. */
    public static PresenterHostActivity host() {
        return Robolectric.buildActivity(PresenterHostActivity.class).setup().get();
    }

    /** The fragment, shown in a new {@link PresenterHostActivity}. */
    public static <T extends Fragment> T show(T fragment) {
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    public static AlertDialog showDialog(FragmentActivity activity, DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    public static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs Rx's background and main-thread work at once (undone by {@link #resetRx}). */
    public static void trampolineRx() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    public static void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    public static ConnectivityServiceImpl connectivity() {
        Application app = RuntimeEnvironment.getApplication();
        return new ConnectivityServiceImpl(app, (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static SimplePersistentDataService preferences(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return new SimplePersistentDataService(app.getResources(), app.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The app's settings ("settings-test" preferences). */
    public static PurpleSettingsManager settings() {
        return new PurpleSettingsManager(RuntimeEnvironment.getApplication(), preferences("settings-test"));
    }

    /** Settings with nothing stored: every lookup answers its fallback. */
    public static SettingsManager noSettings() {
        return proxy(SettingsManager.class, (proxy, method, args) ->
                method.getName().startsWith("get") && args != null && args.length == 2 ? args[1] : null);
    }

    /** The content manager over one internal storage folder (available while it is there), initialized. */
    public static AndroidContentManager contentManager(File folder) {
        StoragePath internal = new StoragePath(folder, StoragePath.Type.INTERNAL);
        StorageManager storageManager = new StorageManager() {
            @Override public Observable<StoragePath> getStoragePaths() { return Observable.just(internal); }
            @Override public Single<Boolean> isAvailable(StoragePath path) { return Single.just(path.getDirectory().isDirectory()); }
            @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
            @Override public void removeStoragePath(StoragePath path) { }
        };
        AndroidContentManager contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        contentManager.initialize().blockingAwait();
        return contentManager;
    }

    /** A zip archive of these entries: name, content, name, content... */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The issue storage over a new content manager in {@code content}, fetching the issue files from the URL {@code base} gives. */
    public static IssueContentManager issueStorage(File content, Supplier<String> base, SettingsManager settings) {
        return issueStorage(contentManager(content), base, settings);
    }

    /** The issue storage over the content manager, fetching the issue files from the URL {@code base} gives. */
    public static IssueContentManager issueStorage(AndroidContentManager content, Supplier<String> base, SettingsManager settings) {
        return new IssueContentManager(content, new KioskAppConfig(RuntimeEnvironment.getApplication(), null),
                (publication, download) -> Uri.parse(base.get()).buildUpon().appendEncodedPath(download.getUrl()).build(), settings);
    }

    /** Issue news-{@code n} of the catalog {@link #serveNews} writes, with more attributes and elements; its package is news-n.zip. */
    public static String news(int n, String attributes, String elements) {
        return "<issue issueId=\"news-" + n + "\" index=\"" + n + "\" version=\"1\" pubDate=\"2024-0" + n + "-01\"" + attributes
                + "><displayName>News " + n + "</displayName>" + elements + "<contentBundle id=\"b-news-" + n
                + "\" version=\"1\" url=\"news-" + n + ".zip\" contentLength=\"4\" numberOfPages=\"1\"/></issue>";
    }

    /** Writes the catalog of the publication "news" with these issues ({@link #news}) into the backend's folder. */
    public static void writeNews(File served, String... issues) throws IOException {
        StringBuilder xml = new StringBuilder("<kiosk><publication publicationId=\"news\" index=\"0\" version=\"1\"><displayName>News</displayName>");
        for (String issue : issues) {
            xml.append(issue);
        }
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(),
                xml.append("</publication></kiosk>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The backend stand-in (one issue a limited request) serving the publication "news" of these issues ({@link #news}), and 4-byte packages news-1 to 4. */
    public static KioskBackendServer serveNews(File served, String... issues) throws IOException {
        writeNews(served, issues);
        for (int i = 1; i <= 4; i++) {
            Files.write(new File(served, "news-" + i + ".zip").toPath(), new byte[]{1, 2, 3, (byte) i});
        }
        return new KioskBackendServer(served, 1, 0).start();
    }

    /**
     * The kiosk as the app hosts it. With {@link #serve}, it is over the backend stand-in: the real issue storage on a
     * content manager and the real kiosk manager ({@link #manage}) on in-memory databases.
     */
    public static class TestKiosk extends KioskApplication {
        public final Application app = RuntimeEnvironment.getApplication();
        public KioskBackendServer server;
        /** Where the issue files are fetched from: the backend unless the test changes it. */
        public String contentBase;
        public File served;
        public File config;
        public IssueStorage storage;
        public BookmarkManagerImpl bookmarks;
        public KioskManagerImpl manager;
        public DownloadState settings;
        public StoreManager store = stub(StoreManager.class);

        public TestKiosk(Provider<KioskEventBus> buses) {
            super(RuntimeEnvironment.getApplication());
            setKioskProvider(buses);
        }

        /** Serves these issues ({@link #news}) from the folder, with the issue storage and its content manager over them. */
        public TestKiosk serve(TemporaryFolder folder, SettingsManager appSettings, String... issues) throws IOException {
            server = serveNews(served = folder.newFolder("backend"), issues);
            contentBase = server.url();
            config = new File(folder.getRoot(), "config");
            AndroidContentManager content = contentManager(folder.newFolder("content"));
            setContentManagerProvider(() -> content);
            storage = issueStorage(content, () -> contentBase, appSettings);
            bookmarks = new BookmarkManagerImpl(app, Room.inMemoryDatabaseBuilder(app, BookmarkDatabase.class)
                    .allowMainThreadQueries().build(), stub(TrackingManager.class));
            return this;
        }

        /** The kiosk manager of this kiosk context, over the served catalog. */
        public KioskManagerImpl manage(KioskApplication kiosk) {
            SqliteKioskRepository repository = new SqliteKioskRepository(
                    Room.inMemoryDatabaseBuilder(app, KioskDatabase.class).build());
            PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
            return manager = new KioskManagerImpl(app, kiosk, stub(MenuManager.class), storage, connectivity(),
                    new SharedPreferencesBookmarkStore(app.getSharedPreferences("app-state", Context.MODE_PRIVATE)),
                    new Retrofit.Builder().addConverterFactory(new JsonParserConverterFactory()).baseUrl(server.url()).build()
                            .create(KioskAPI.class), new IssueStatusCleaner(repository, bookmarks),
                    stub(StoreManager.class), preferences("kiosk-test"), new KioskAppConfig(app, null),
                    stub(EntitlementManager.class), stub(ActionUrlManager.class), bookmarks, null, repository, categories(),
                    () -> lifecycle);
        }

        /** The categories of the config folder ({@code categories.xml}). */
        public CategoriesManager categories() {
            return new CategoriesManager(proxy(FontManager.class, (proxy, method, args) ->
                    "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null),
                    new Persister(), stub(ErrorReporter.class));
        }

        /** Waits for the kiosk sync that has started. */
        public void synced() {
            TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
            idleUntil(sync::isTerminated);
        }

        public Issue issue(String id) {
            return (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), id);
        }

        /** The fragments the kiosk was asked to open, if the test records them (not null) instead of opening them. */
        public List<Fragment> opened;

        @Override
        public void openFragment(Fragment fragment) {
            if (opened == null) {
                super.openFragment(fragment);
            } else {
                opened.add(fragment);
            }
        }

        @Override public EntitlementManager getEntitlementManager() { return stub(EntitlementManager.class); }
        @Override public StoreManager getStore() { return store; }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return manager; }
        @Override public IssueStorage getStorage() { return storage; }
        @Override public DownloadState getKioskSettings() { return settings; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    /** The real store and login as the kiosk component provides them, over the backend and the Play Store stand-ins. */
    public static class TestStore {
        public final Application app = RuntimeEnvironment.getApplication();
        public final InAppBillingStandIn playStore = new InAppBillingStandIn(app);
        public final KioskEventBusImpl eventBus = new KioskEventBusImpl();
        public final TestKiosk kiosk = new TestKiosk(() -> eventBus);
        public final SimplePersistentDataService preferences = preferences("kiosk");
        public final ConnectivityServiceImpl connectivity = connectivity();
        public final Retrofit retrofit;
        public final PurpleEntitlementManager entitlement;
        public final PurchaseManager store;

        public TestStore(KioskBackendServer backend, KioskAppConfig config) throws Exception {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(),
                    InAppBillingStandIn.COMPONENT, playStore);
            retrofit = new Retrofit.Builder().baseUrl(backend.url()).addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
            SecurePersistentDataService secure = PurpleKioskModule.createApplicationPreferences(app, preferences);
            entitlement = EntitlementPresenterFactory.newPresenter(() -> config, () -> preferences, () -> retrofit,
                    () -> retrofit.create(EntitlementAPI.class), () -> eventBus, () -> stub(AccountStore.class),
                    () -> stub(MetadataManager.class));
            BillingServiceStrategy billing = new GooglePlayBillingStrategy();
            store = (PurchaseManager) new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing,
                    new SubscriptionValidator(billing, secure, connectivity, retrofit.create(SubscriptionAPI.class)),
                    preferences, entitlement, eventBus);
            kiosk.store = store;
        }
    }
}
