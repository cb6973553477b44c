/*
 * Keeps an extracted resource tree under the app's files directory current, looks up files in it
 * by locale, and loads typefaces from assets. update compares three last-modified stamps to choose
 * one source: the server's stamp from the app config, the bundled stamp from a string resource,
 * and the stamp stored in preferences after the last extraction. The sources are the remote
 * archive, the bundled "resources.zip" asset, or the "default_resources.zip" asset. Each source
 * runs a ResourcesExtractTask, which copies the archive, unzips it into a temp directory and
 * renames that to "resources". EmitterListener turns the task callbacks into one ResourceResult
 * per subscription, and registered FontListeners are told of success or failure. The updating flag
 * keeps a second update from starting until the running one's observable terminates.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.os.LocaleListCompat;

import com.google.common.io.Files;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.ObjectCache;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.task.BaseTask;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager implements FontManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceManager.class);

    private final Context context;

    private final PersistentDataService preferences;

    private final AppConfigProvider appConfigProvider;

    private final ApiUrlBuilder urlBuilderFactory;

    private final ConnectivityMonitor connectivityChecker;

    private final Resources resources;

    /**
     * Set by updateIfNeeded when an update starts and cleared in the doOnTerminate handlers of the
     * observable it returns; while it is true, further updates emit nothing.
     */
    private final AtomicBoolean updating = new AtomicBoolean();

    /**
     * A copy-on-write set, so listeners can register while a notification loop is running.
     */
    private final Set<FontListener> listeners;

    private final AssetManager assets;

    private final ObjectCache<Typeface> typefaceCache;

    /**
     * Keys whose font could be loaded neither as .ttf nor as .otf, so loadTypeface does not try
     * the assets again for them.
     */
    private final Set<String> missingFonts = new HashSet<>();

    public ResourceManager(Application application, PersistentDataService preferences, AppConfigProvider appConfig, ApiUrlBuilder urlBuilderFactory, ConnectivityMonitor connectivityMonitor) {
        this.context = application;
        this.preferences = preferences;
        this.appConfigProvider = appConfig;
        this.urlBuilderFactory = urlBuilderFactory;
        this.connectivityChecker = connectivityMonitor;
        this.resources = application.getResources();
        this.listeners = new CopyOnWriteArraySet<>();
        this.typefaceCache = new ObjectCache<>();
        this.assets = application.getAssets();
    }

    /**
     * Deferred, so the stamps, connectivity and config are read when the observable is subscribed,
     * not when update is called, and each subscription decides again.
     */
    public Observable<ResourceResult> update(final boolean reloadData) {
        return Observable.defer(() -> updateIfNeeded(reloadData));
    }

    private ObservableSource<ResourceResult> updateIfNeeded(final boolean reloadData) throws Exception {
        LOGGER.debug("update -> start");
        // Only the caller that flips false to true runs an update; concurrent callers get an empty
        // observable.
        if (updating.compareAndSet(false, true)) {
            final long lastModifiedShipped = getLastModified();
            // The default of -1 means nothing has been extracted yet, so any bundled stamp of 0 or
            // more counts as newer. Example: offline, bundled stamp 100, stored -1, archive
            // present: the shipped branch runs.
            final long lastModifiedDynamic = preferences.restore("DYNAMIC_RESOURCES_LAST_MODIFIED", -1L);
            final boolean shippedAvailable = hasBundledArchive();
            if (connectivityChecker.isConnected()) {
                final AppConfig appConfig = appConfigProvider.getSettings();
                if (appConfig != null) {
                    final long lastModifiedServer = appConfig.getResourcesLastModified();
                    // A server stamp of 0 means no remote resources exist, so the default archive
                    // replaces whatever is extracted.
                    if (lastModifiedServer == 0) {
                        // no resources online: restore the default resources
                        LOGGER.debug("update -> online and no resources online -> delete local");
                        return updateFromDefault();
                    } else if (lastModifiedServer > lastModifiedDynamic
                            && lastModifiedServer > lastModifiedShipped) {
                        LOGGER.debug("update -> online and remote newer than local (shipped + extracted), {} vs {}", lastModifiedServer, lastModifiedShipped);
                        return updateFromRemote();
                    } else if (shippedAvailable && lastModifiedShipped > lastModifiedDynamic) {
                        LOGGER.debug("update -> online and shipped is newer than local, {} vs {}", lastModifiedShipped, lastModifiedDynamic);
                        return updateFromShipped();
                    } else {
                        LOGGER.debug("update -> online and up-to-date");
                        // Nothing to extract: emit success and, on termination, clear the flag and
                        // notify listeners with the caller's reloadData.
                        return Observable.just(ResourceResult.success())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnTerminate(() -> finishDownloadUpdate(reloadData));
                    }
                } else if (shippedAvailable && lastModifiedShipped > lastModifiedDynamic) {
                    LOGGER.debug("update -> online, no app config but not up-to-date");
                    return updateFromShipped();
                } else {
                    LOGGER.debug("update -> online, no app config and up-to-date");
                    return Observable.just(ResourceResult.success())
                            .doOnTerminate(() -> finishNoResourcesUpdate(reloadData));
                }
            } else if (shippedAvailable && lastModifiedShipped > lastModifiedDynamic) {
                LOGGER.debug("update -> offline and updates");
                return updateFromShipped();
            } else {
                LOGGER.debug("update -> offline and no updates");
                return Observable.just(ResourceResult.success())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(() -> finishOfflineUpdate(reloadData));
            }
        } else {
            LOGGER.debug("update -> already updating");
            return Observable.empty();
        }
    }

    /**
     * This method and the next two do the same thing: clear the updating flag, then notify
     * listeners with the caller's reloadData. Only their log lines differ.
     */
    private void finishDownloadUpdate(final boolean reloadData) throws Exception {
        updating.set(false);
        notifyListenersUpdated(reloadData);
    }

    private void finishNoResourcesUpdate(final boolean reloadData) throws Exception {
        LOGGER.debug("update -> finished update");
        updating.set(false);
        notifyListenersUpdated(reloadData);
    }

    private void finishOfflineUpdate(final boolean reloadData) throws Exception {
        LOGGER.debug("update -> finished update");
        updating.set(false);
        notifyListenersUpdated(reloadData);
    }

    @Override
    public File getFontFile(final String key) {
        if (key == null) {
            return null;
        }
        final File resourcesDir = getResourcesDir();
        // listFiles returns null when the resources directory does not exist, which is why the
        // prefix scan below is guarded.
        final File[] directories = resourcesDir.listFiles(File::isDirectory);
        final LocaleListCompat localeList = LocaleListCompat.getAdjustedDefault();
        for (int i = 0, s = localeList.size(); i < s; i++) {
            final Locale locale = localeList.get(i);
            final String localeString = locale.toString();
            final File localeDir = new File(resourcesDir, localeString);
            final File localeFile = new File(localeDir, key);
            if (localeFile.exists()) {
                return localeFile;
            }
            // fall back to a folder named after the language only
            final String languageString = locale.getLanguage();
            final File languageDir = new File(resourcesDir, languageString);
            final File languageFile = new File(languageDir, key);
            if (languageFile.exists()) {
                return languageFile;
            }
            // check folders whose name starts with "<language>_"
            if (directories != null) {
                // The pattern matches "de_CH" but not plain "de", which was checked just above. If
                // several folders match, the first one in listFiles order wins, and that order is
                // unspecified.
                final Pattern languagePattern = Pattern.compile(String.format(Locale.ENGLISH, "^%s_.+", languageString));
                for (final File file : directories) {
                    final String name = file.getName();
                    final File dynamicLanguageOnlyDir = new File(file, key);
                    if (languagePattern.matcher(name).matches() && dynamicLanguageOnlyDir.exists()) {
                        return dynamicLanguageOnlyDir;
                    }
                }
            }
        }
        final File defaultDir = new File(resourcesDir, "default");
        final File defaultFile = new File(defaultDir, key);
        if (defaultFile.exists()) {
            return defaultFile;
        }
        return null;
    }

    /**
     * Wrapped in a Guava Optional because an RxJava 2 callable may not return null.
     */
    private com.google.common.base.Optional<File> findResourceOptional(final String key) throws Exception {
        return com.google.common.base.Optional.fromNullable(getFontFile(key));
    }

    @Override
    public Observable<File> downloadFont(final String identifier) {
        // Downloads nothing. It emits the already extracted file for the key if there is one, and
        // otherwise completes without emitting.
        return Observable.fromCallable(() -> findResourceOptional(identifier))
                .filter(com.google.common.base.Optional::isPresent)
                .map(com.google.common.base.Optional::get);
    }

    public boolean hasResource(final String key) {
        final File file = getFontFile(key);
        return file != null;
    }

    @Override
    public Typeface loadTypeface(final String key) {
        // Example: key "Roboto" tries asset "fonts/Roboto.ttf", then "fonts/Roboto.otf". The first
        // typeface found is cached; if neither loads, the key is remembered as missing and null is
        // returned.
        if (!typefaceCache.contains(key) && !missingFonts.contains(key)) {
            final String prefix = "fonts".concat(File.separator).concat(key);
            // try TrueType first, then OpenType
            Typeface typeface = createTypefaceFromAsset(prefix.concat(".ttf"));
            if (typeface == null) {
                typeface = createTypefaceFromAsset(prefix.concat(".otf"));
            }
            if (typeface == null) {
                missingFonts.add(key);
                LOGGER.warn("Font '{}' is unavailable", key);
                return null;
            }
            typefaceCache.put(key, typeface);
        }
        return typefaceCache.get(key);
    }

    @Override
    public void registerListener(final FontListener listener) {
        listeners.add(listener);
    }

    /**
     * The same "resources" folder that ResourcesExtractTask renames its temp directory to.
     */
    File getResourcesDir() {
        final File filesDir = context.getFilesDir();
        return new File(filesDir, "resources");
    }

    private Observable<ResourceResult> updateFromRemote() {
        LOGGER.debug("Downloading latest resources");
        return Observable.defer(this::startRemoteDownload);
    }

    private ObservableSource<ResourceResult> startRemoteDownload() throws Exception {
        LOGGER.debug("downloadLatestResources");
        final AppConfig appConfig = this.appConfigProvider.getSettings();
        if (appConfig != null) {
            // The emitter block runs on the io scheduler. The result is observed on the main
            // thread, where the stamp is stored and listeners are notified, and termination clears
            // the updating flag.
            return Observable.<ResourceResult>create(emitter -> runRemoteDownload(appConfig, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(result -> onRemoteResult(appConfig, result))
                    .doOnTerminate(this::resetUpdatingAfterRemote);
        } else {
            // Without a config there is no URL to fetch, so success is emitted without any
            // download.
            return Observable.just(ResourceResult.success());
        }
    }

    private void runRemoteDownload(final AppConfig config, final ObservableEmitter<ResourceResult> emitter) throws Exception {
        final EmitterListener listener = new EmitterListener(emitter);
        final RemoteResourcesTask task = new RemoteResourcesTask(context, urlBuilderFactory, config, listener);
        // Disposing the subscription cancels the task.
        emitter.setCancellable(() -> cancelTask(task));
        task.execute();
    }

    private static void cancelTask(final RemoteResourcesTask task) throws Exception {
        task.cancel(false);
    }

    private void onRemoteResult(final AppConfig appConfig, final ResourceResult result) throws Exception {
        LOGGER.debug("downloadLatestResources -> finished, success: {}, error: {}", result.isSuccess(), result.getError());
        if (result.isSuccess()) {
            // Storing the server stamp makes the next update see stored == server and skip the
            // remote branch. A remote failure that the task recovers from by extracting the
            // default archive also arrives here as success.
            preferences.store("DYNAMIC_RESOURCES_LAST_MODIFIED", appConfig.getResourcesLastModified());
            notifyListenersUpdated(true);
        } else {
            notifyListenersFailed(result.getError());
        }
    }

    private void resetUpdatingAfterRemote() throws Exception {
        updating.set(false);
    }

    private Observable<ResourceResult> updateFromShipped() {
        // There is no subscribeOn here, so the emitter block runs on the subscribing thread.
        return Observable.<ResourceResult>create(this::extractShippedResources)
                .doOnNext(this::onShippedResult)
                .doOnTerminate(this::resetUpdatingAfterShipped);
    }

    private void extractShippedResources(final ObservableEmitter<ResourceResult> emitter) throws Exception {
        LOGGER.debug("extractShippedResources");
        final EmitterListener listener = new EmitterListener(emitter);
        final ShippedResourcesTask task = new ShippedResourcesTask(context, listener);
        emitter.setCancellable(() -> cancelTask(task));
        task.execute();
    }

    private static void cancelTask(final ShippedResourcesTask task) throws Exception {
        task.cancel(false);
    }

    private void onShippedResult(final ResourceResult result) throws Exception {
        if (result.isSuccess()) {
            // Records the bundled stamp, so the shipped archive is not extracted again until a
            // build ships a larger stamp.
            preferences.store("DYNAMIC_RESOURCES_LAST_MODIFIED", getLastModified());
            notifyListenersUpdated(true);
        } else {
            notifyListenersFailed(result.getError());
        }
    }

    private void resetUpdatingAfterShipped() throws Exception {
        updating.set(false);
    }

    private Observable<ResourceResult> updateFromDefault() {
        return Observable.<ResourceResult>create(this::extractDefaultResources)
                .doOnNext(this::onDefaultResult)
                .doOnTerminate(this::resetUpdatingAfterDefault);
    }

    private void extractDefaultResources(final ObservableEmitter<ResourceResult> emitter) throws Exception {
        LOGGER.debug("extractDefaultResources");
        final EmitterListener listener = new EmitterListener(emitter);
        final DefaultResourcesTask task = new DefaultResourcesTask(context, listener);
        emitter.setCancellable(() -> cancelTask(task));
        task.execute();
    }

    private static void cancelTask(final DefaultResourcesTask task) throws Exception {
        task.cancel(false);
    }

    private void onDefaultResult(final ResourceResult result) throws Exception {
        if (result.isSuccess()) {
            // The bundled stamp is stored even though defaults were extracted. Example: server 0,
            // bundled 100: stored becomes 100, so later offline checks (100 > 100 is false) do not
            // re-extract the shipped archive.
            preferences.store("DYNAMIC_RESOURCES_LAST_MODIFIED", getLastModified());
            notifyListenersUpdated(true);
        } else {
            notifyListenersFailed(result.getError());
        }
    }

    private void resetUpdatingAfterDefault() throws Exception {
        updating.set(false);
    }

    private long getLastModified() {
        // Long.valueOf throws NumberFormatException if the resource string is not a number.
        return Long.valueOf(resources.getString(AppResources.StringResources.dynamic_resources_last_modified));
    }

    private boolean hasBundledArchive() {
        try {
            // Only the top level of assets is listed, and a failure to list counts as no archive.
            return Arrays.asList(context.getAssets().list("")).contains("resources.zip");
        } catch (final IOException e) {
            return false;
        }
    }

    private void notifyListenersUpdated(final boolean reloadData) {
        // Iterates over a snapshot, so listeners added during a callback are not called in that
        // round.
        final Set<FontListener> copy = new HashSet<>(listeners);
        for (final FontListener listener : copy) {
            listener.onFinished(reloadData);
        }
    }

    private void notifyListenersFailed(final Exception error) {
        final Set<FontListener> copy = new HashSet<>(listeners);
        for (final FontListener listener : copy) {
            listener.onError2(error);
        }
    }

    /**
     * Any exception from Typeface.createFromAsset is logged and turned into null, which
     * loadTypeface treats as "try the next extension" or "missing".
     */
    private Typeface createTypefaceFromAsset(final String file) {
        final Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(assets, file);
        } catch (final Exception e) {
            LOGGER.warn("getTypeface error ({}) {}", file, e.getMessage());
            return null;
        }
        return typeface;
    }

    /**
     * Fetches the archive from the resources URL in the app config, expanded through the
     * ApiUrlBuilder.
     */
    private static class RemoteResourcesTask extends ResourcesExtractTask {

        private final ApiUrlBuilder urlBuilder;

        private final AppConfig appConfig;

        private RemoteResourcesTask(
                final Context context,
                final ApiUrlBuilder urlBuilder,
                final AppConfig config,
                final FontListener listener
        ) {
            super(context, listener);
            this.urlBuilder = urlBuilder;
            this.appConfig = config;
        }

        @Override
        protected InputStream openStream() throws IOException {
            final OkHttpClient client = new OkHttpClient();
            final Uri url = urlBuilder.buildUriBuilder(appConfig.getResourcesUrl()).build();
            return client.newCall(new Request.Builder()
                    .url(url.toString())
                    .build()
            ).execute().body().byteStream();
        }

        /**
         * Any failure falls back to extracting the default archive with the same listener. The
         * listener then gets the default task's outcome instead of this error.
         */
        @Override
        protected void onError(final Exception e) {
            new DefaultResourcesTask(context, listener).execute();
        }
    }

    /**
     * Reads the bundled asset. On failure it falls back to the default archive, just as the remote
     * task does.
     */
    private static class ShippedResourcesTask extends ResourcesExtractTask {

        private ShippedResourcesTask(final Context context, final FontListener listener) {
            super(context, listener);
        }

        @Override
        protected InputStream openStream() throws IOException {
            return context.getAssets().open("resources.zip");
        }

        @Override
        protected void onError(final Exception e) {
            new DefaultResourcesTask(context, listener).execute();
        }
    }

    /**
     * Has no fallback: its failures reach the listener's onError2 through the inherited onError.
     */
    private static class DefaultResourcesTask extends ResourcesExtractTask {

        private DefaultResourcesTask(final Context context, final FontListener listener) {
            super(context, listener);
        }

        @Override
        protected InputStream openStream() throws IOException {
            return context.getAssets().open("default_resources.zip");
        }
    }

    /**
     * Template for the three sources. Subclasses supply only openStream, and this class copies,
     * unzips and swaps the tree in place.
     */
    private abstract static class ResourcesExtractTask extends BaseTask<Void, Void> {

        protected final Context context;

        protected final FontListener listener;

        ResourcesExtractTask(final Context context, final FontListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public final Void extractResources() throws Exception {
            try {
                final File filesDir = context.getFilesDir();
                // The archive is written to filesDir/resources.zip first, replacing any earlier
                // copy, and is then unzipped from there.
                final File file = new File(filesDir, "resources.zip");
                final File resourcesDir = new File(filesDir, "resources_temp");
                try (final InputStream input = openStream()) {
                    Files.asByteSink(file).writeFrom(input);
                }
                // Removes leftovers from an earlier interrupted run, so mkdirs below can succeed
                // and the temp tree holds only this archive.
                if (resourcesDir.exists()) {
                    org.apache.commons.io.FileUtils.forceDelete(resourcesDir);
                }
                if (!resourcesDir.mkdirs()) {
                    throw new IOException("Could not create temp resourcesDir");
                }
                final net.lingala.zip4j.core.ZipFile extractor = new net.lingala.zip4j.core.ZipFile(file);
                extractor.extractAll(resourcesDir.getAbsolutePath());
                final File newResourcesDir = new File(filesDir, "resources");
                // The live tree is deleted only after the download and unzip succeeded, so a
                // failure before this point leaves the current resources in place.
                if (newResourcesDir.exists()) {
                    org.apache.commons.io.FileUtils.forceDelete(newResourcesDir);
                }
                if (!resourcesDir.renameTo(newResourcesDir)) {
                    throw new IOException("Could not move new reosurces to final destination");
                }
            } catch (final IOException e) {
                // Only IOExceptions are wrapped; other exceptions propagate unchanged.
                throw new Exception("Resources update failed", e);
            }
            return null;
        }

        @Override
        protected void onResult(final Void result) {
            notifyFinished((Void) result);
        }

        /**
         * Always reports onFinished(true), whatever the result value.
         */
        protected final void notifyFinished(final Void result) {
            listener.onFinished(true);
        }

        protected abstract InputStream openStream() throws IOException;

        @Override
        public Void call() throws Exception {
            return extractResources();
        }

        @Override
        protected void onError(final Exception e) {
            listener.onError2(e);
        }
    }

    /**
     * Adapts the task callbacks to a single emission. Success and failure each emit one
     * ResourceResult and then complete, so failures reach subscribers as values and never as
     * RxJava errors. The reloadConfig flag is ignored.
     */
    private static class EmitterListener implements FontListener {

        private final Emitter<ResourceResult> emitter;

        private EmitterListener(final Emitter<ResourceResult> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onFinished(final boolean reloadConfig) {
            emitter.onNext(ResourceResult.success());
            emitter.onComplete();
        }

        @Override
        public void onError2(final Exception error) {
            emitter.onNext(ResourceResult.failure(error));
            emitter.onComplete();
        }
    }
}
