package com.raltalor.purple.android.content.manager;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.ContentFile;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DelegatingDownloadListener;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.DownloadFailedException;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.UnauthorizedException;
import com.raltalor.purple.android.content.DownloadListener;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.content.PackageChange;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The {@link ContentManager}: downloads the files of a package one after the other over HTTP into the package
 * folder of a storage path, checking free space first and each file's size and MD5 checksum, then post-processes
 * the folder (archives are extracted) and records the version and its files in the {@link PackageStore}.
 * Downloads run one at a time on their own thread; listeners are called on the main thread.
 */
public final class AndroidContentManager implements ContentManager {

    private static volatile AndroidContentManager instance;

    private final OkHttpClient client;
    private final StorageManager storageManager;
    private final PackageStore packageStore;
    private final List<DownloadPostProcessor> postProcessors;
    private final ExecutorService downloadExecutor;
    private final Set<ContentManagerListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<String, DownloadTask> downloads = new ConcurrentHashMap<>();
    private final DelegatingDownloadListener downloadListener = new DelegatingDownloadListener(new ListenerBridge());

    public static AndroidContentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AndroidContentManager.class) {
                if (instance == null) {
                    AndroidStorageManager storageManager = new AndroidStorageManager(context);
                    instance = new AndroidContentManager(new OkHttpClient(), storageManager,
                            new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                            Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
                }
            }
        }
        return instance;
    }

    public AndroidContentManager(OkHttpClient client, StorageManager storageManager, PackageStore packageStore,
            List<DownloadPostProcessor> postProcessors) {
        this.client = client;
        this.storageManager = storageManager;
        this.packageStore = packageStore;
        this.postProcessors = new ArrayList<>(postProcessors);
        this.downloadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("content-download") { });
    }

    /**
     * @return the listener that download steps report to; more {@link DownloadListener}s can be added to it
     */
    public DelegatingDownloadListener getDownloadListener() {
        return downloadListener;
    }

    @Override
    public Completable initialize() {
        return packageStore.initialize();
    }

    @Override
    public void addListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ContentManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Observable<PackageChange> contentPackageChanges() {
        return packageStore.packageChanges();
    }

    @Override
    public Observable<StorageManager.StorageChange> storagePathChanges() {
        return storageManager.getStorageChanges();
    }

    private static String key(String contentPackageId, int version) {
        return contentPackageId + '#' + version;
    }

    @Override
    public void download(StoragePath storagePath, ContentPackage contentPackage) {
        packageStore.initialize().blockingAwait();
        String key = key(contentPackage.getId(), contentPackage.getVersion());
        DownloadTask task = new DownloadTask(storagePath, contentPackage);
        synchronized (downloads) {
            if (downloads.containsKey(key)) {
                return;
            }
            downloads.put(key, task);
        }
        packageStore.add(storagePath, contentPackage);
        setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_QUEUED, null);
        downloadListener.onDownloadQueued(contentPackage);
        task.future = downloadExecutor.submit(task);
    }

    @Override
    public void cancelDownload(String contentPackageId, int version) {
        DownloadTask task = downloads.get(key(contentPackageId, version));
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public Completable deletePackage(final String contentPackageId) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws IOException {
                packageStore.initialize().blockingAwait();
                for (Integer version : packageStore.getContentPackageVersions(contentPackageId)) {
                    delete(contentPackageId, version, false);
                }
            }
        });
    }

    @Override
    public Completable deleteVersion(String contentPackageId, int version) {
        return removeVersion(contentPackageId, version, false);
    }

    @Override
    public Completable removeVersion(final String contentPackageId, final int version, final boolean silent) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws IOException {
                packageStore.initialize().blockingAwait();
                delete(contentPackageId, version, silent);
            }
        });
    }

    private void delete(String contentPackageId, int version, boolean silent) throws IOException {
        cancelDownload(contentPackageId, version);
        for (StoragePath storagePath : packageStore.findStoragePathsForContentPackage(contentPackageId, version)) {
            ContentPackage contentPackage = packageStore.getContentPackage(storagePath, contentPackageId, version);
            if (contentPackage == null) {
                continue;
            }
            File directory = storagePath.getContentPackageDirectory(contentPackage);
            deleteRecursively(directory);
            File packageFolder = directory.getParentFile();
            String[] left = packageFolder.list();
            if (left != null && left.length == 0) {
                packageFolder.delete();
            }
            ContentPackageState oldState = packageStore.getStateForContentVersion(storagePath, contentPackage);
            packageStore.removeVersion(storagePath, contentPackage, silent);
            notifyStateChanged(contentPackage, oldState, ContentPackageState.UNAVAILABLE, null);
        }
    }

    private static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    @Override
    public ContentPackageState getPackageState(String contentPackageId, int version) {
        packageStore.initialize().blockingAwait();
        return packageStore.getStateForContentVersion(contentPackageId, version);
    }

    @Override
    public ContentPackageState getContentPackageState(StoragePath storagePath, ContentPackage contentPackage) {
        packageStore.initialize().blockingAwait();
        return packageStore.getStateForContentVersion(storagePath, contentPackage);
    }

    @Override
    public Set<Integer> getVersions(String contentPackageId) {
        packageStore.initialize().blockingAwait();
        return packageStore.getContentPackageVersions(contentPackageId);
    }

    @Override
    public Set<Integer> getVersionsWithState(String contentPackageId, ContentPackageState[] states) {
        List<ContentPackageState> wanted = Arrays.asList(states);
        Set<Integer> result = new HashSet<>();
        for (Integer version : getVersions(contentPackageId)) {
            if (wanted.contains(packageStore.getStateForContentVersion(contentPackageId, version))) {
                result.add(version);
            }
        }
        return result;
    }

    @Override
    public List<ContentPackage> getContentPackages(StoragePath storagePath) {
        packageStore.initialize().blockingAwait();
        return packageStore.getContentPackages(storagePath);
    }

    @Override
    public File getContentDirectory(String contentPackageId, int version) {
        packageStore.initialize().blockingAwait();
        for (StoragePath storagePath : packageStore.findStoragePathsForContentPackage(contentPackageId, version)) {
            ContentPackage contentPackage = packageStore.getContentPackage(storagePath, contentPackageId, version);
            if (contentPackage != null) {
                return storagePath.getContentPackageDirectory(contentPackage);
            }
        }
        return null;
    }

    @Override
    public Single<Optional<StoragePath>> getPackageStoragePath(final String contentPackageId) {
        return packageStore.initialize().andThen(Single.fromCallable(() -> {
            List<StoragePath> paths = packageStore.findStoragePathsForContentPackage(contentPackageId);
            return paths.isEmpty() ? Optional.<StoragePath>absent() : Optional.of(paths.get(0));
        }));
    }

    @Override
    public Observable<StoragePath> getStoragePaths() {
        return storageManager.getStoragePaths();
    }

    @Override
    public Observable<StoragePath> getAvailableStoragePaths() {
        return storageManager.getStoragePaths().filter(path -> storageManager.isAvailable(path).blockingGet());
    }

    @Override
    public Single<Boolean> isStoragePathAvailable(StoragePath storagePath) {
        return storageManager.isAvailable(storagePath);
    }

    @Override
    public Single<StoragePath> getPrimaryStoragePath() {
        return storageManager.getStoragePaths()
                .sorted((a, b) -> Boolean.compare(a.getType() != StoragePath.Type.INTERNAL, b.getType() != StoragePath.Type.INTERNAL))
                .firstOrError();
    }

    @Override
    public Single<Boolean> addLocalContent(final StoragePath storagePath, final ContentPackage contentPackage,
            final File file) {
        return Single.fromCallable(() -> {
            packageStore.initialize().blockingAwait();
            File directory = storagePath.getContentPackageDirectory(contentPackage);
            try {
                if (!file.isFile()) {
                    throw new DownloadException("No such file " + file);
                }
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new DownloadException("Cannot create " + directory);
                }
                packageStore.add(storagePath, contentPackage);
                copyFile(file, new File(directory, file.getName()));
                setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_POST_PROCESSING, null);
                for (DownloadPostProcessor postProcessor : postProcessors) {
                    postProcessor.postProcess(contentPackage, directory, downloadListener);
                }
                List<File> files = new ArrayList<>();
                listFiles(directory, files);
                packageStore.setFilesForContentPackage(storagePath, contentPackage, files);
                setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_COMPLETE, null);
                return true;
            } catch (IOException | DownloadException e) {
                if (packageStore.findStoragePathsForContentPackage(contentPackage.getId(), contentPackage.getVersion())
                        .contains(storagePath)) {
                    setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_FAILED, e);
                }
                return false;
            }
        });
    }

    @Override
    public Observable<MoveOperation> moveContent(final StoragePath from, final StoragePath to,
            final Function1<ContentPackage, Boolean> filter) {
        return Observable.create(emitter -> {
            emitter.onNext(MoveOperation.indeterminate());
            packageStore.initialize().blockingAwait();
            List<ContentPackage> selected = new ArrayList<>();
            for (ContentPackage contentPackage : packageStore.getContentPackages(from)) {
                if (filter.invoke(contentPackage)) {
                    selected.add(contentPackage);
                }
            }
            int moved = 0;
            emitter.onNext(MoveOperation.progress(moved, selected.size()));
            for (ContentPackage contentPackage : selected) {
                if (emitter.isDisposed()) {
                    return;
                }
                File source = from.getContentPackageDirectory(contentPackage);
                File target = to.getContentPackageDirectory(contentPackage);
                deleteRecursively(target);
                copyRecursively(source, target);
                packageStore.add(to, contentPackage);
                packageStore.setContentPackageFilesForContentPackage(to, contentPackage,
                        packageStore.getFilesForContentPackage(from, contentPackage));
                packageStore.setStateForContentVersion(to, contentPackage,
                        packageStore.getStateForContentVersion(from, contentPackage));
                packageStore.removeVersion(from, contentPackage, true);
                deleteRecursively(source);
                File packageFolder = source.getParentFile();
                String[] left = packageFolder.list();
                if (left != null && left.length == 0) {
                    packageFolder.delete();
                }
                emitter.onNext(MoveOperation.progress(++moved, selected.size()));
            }
            emitter.onComplete();
        });
    }

    private static void copyRecursively(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyRecursively(child, new File(target, child.getName()));
                }
            }
        } else {
            copyFile(source, target);
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new java.io.FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void setState(StoragePath storagePath, ContentPackage contentPackage, ContentPackageState state, Object extra) {
        ContentPackageState oldState = packageStore.getStateForContentVersion(storagePath, contentPackage);
        packageStore.setStateForContentVersion(storagePath, contentPackage, state);
        notifyStateChanged(contentPackage, oldState, state, extra);
    }

    private void notifyStateChanged(final ContentPackage contentPackage, final ContentPackageState oldState,
            final ContentPackageState newState, final Object extra) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            for (ContentManagerListener listener : listeners) {
                listener.onContentPackageStateChanged(contentPackage, oldState, newState, extra);
            }
        });
    }

    /**
     * Hands the progress of the download steps on to the {@link ContentManagerListener}s.
     */
    private final class ListenerBridge implements DownloadListener {
        @Override public void onDownloadQueued(ContentPackage contentPackage) { }
        @Override public void onDownloadStarted(ContentPackage contentPackage) { }
        @Override public void onDownloadSuccess(ContentPackage contentPackage) { }
        @Override public void onDownloadPostProcess(ContentPackage contentPackage) { }
        @Override public void onDownloadFailed(ContentPackage contentPackage, Exception e) { }
        @Override public void onPreDownloadCancelled(ContentPackage contentPackage) { }
        @Override public void onPostDownloadCancelled(ContentPackage contentPackage, int percentage) { }

        @Override
        public void onDownloadProgress(final ContentPackage contentPackage, final int percentage,
                final long bytesPerSecond, final long remainingSeconds) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                for (ContentManagerListener listener : listeners) {
                    listener.onDownloadProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds);
                }
            });
        }

        @Override
        public void onPostProcessProgress(final ContentPackage contentPackage, final int percentage,
                final long bytesPerSecond, final long remainingSeconds) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                for (ContentManagerListener listener : listeners) {
                    listener.onPostProcessingProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds);
                }
            });
        }
    }

    private static final class CancelledException extends Exception {
    }

    private final class DownloadTask implements Runnable {
        final StoragePath storagePath;
        final ContentPackage contentPackage;
        volatile boolean cancelled;
        volatile boolean started;
        volatile Call call;
        volatile Future<?> future;
        volatile Tachometer tachometer;

        DownloadTask(StoragePath storagePath, ContentPackage contentPackage) {
            this.storagePath = storagePath;
            this.contentPackage = contentPackage;
        }

        void cancel() {
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            Future<?> pending = future;
            if (!started && pending != null && pending.cancel(false)) {
                finish();
                downloadListener.onPreDownloadCancelled(contentPackage);
                setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, null);
            }
        }

        private void finish() {
            downloads.remove(key(contentPackage.getId(), contentPackage.getVersion()));
        }

        @Override
        public void run() {
            started = true;
            // download errors (a lack of free space too) reach the listeners as DownloadFailedException,
            // post-processing errors as DownloadException
            boolean downloaded = false;
            try {
                if (cancelled) {
                    throw new CancelledException();
                }
                setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_IN_PROGRESS, null);
                downloadListener.onDownloadStarted(contentPackage);
                File directory = storagePath.getContentPackageDirectory(contentPackage);
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new DownloadException("Cannot create " + directory);
                }
                long needed = 0;
                for (ContentFile file : contentPackage.getFiles()) {
                    File target = new File(directory, file.getId());
                    if (!isComplete(file, target)) {
                        needed += file.getSize();
                    }
                }
                long free = directory.getUsableSpace();
                if (needed > free) {
                    throw new NotEnoughFreeSpaceException(needed, free);
                }
                tachometer = new Tachometer(Math.max(contentPackage.getSize(), 1L));
                for (ContentFile file : contentPackage.getFiles()) {
                    fetch(file, directory);
                }
                downloaded = true;
                downloadListener.onDownloadSuccess(contentPackage);
                setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_POST_PROCESSING, null);
                downloadListener.onDownloadPostProcess(contentPackage);
                for (DownloadPostProcessor postProcessor : postProcessors) {
                    postProcessor.postProcess(contentPackage, directory, downloadListener);
                }
                List<File> files = new ArrayList<>();
                listFiles(directory, files);
                packageStore.setFilesForContentPackage(storagePath, contentPackage, files);
                finish();
                setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_COMPLETE, null);
            } catch (Exception e) {
                finish();
                if (cancelled) {
                    Tachometer current = tachometer;
                    downloadListener.onPostDownloadCancelled(contentPackage, current != null ? current.getPercentageDone() : 0);
                    setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, null);
                } else {
                    Exception failure = !downloaded ? new DownloadFailedException(e)
                            : e instanceof DownloadException ? e : new DownloadException(String.valueOf(e.getMessage()), e);
                    downloadListener.onDownloadFailed(contentPackage, failure);
                    setState(storagePath, contentPackage, ContentPackageState.DOWNLOAD_FAILED, failure);
                }
            }
        }

        private boolean isComplete(ContentFile file, File target) throws IOException {
            return target.isFile() && target.length() == file.getSize()
                    && (file.getChecksum() == null || file.getChecksum().equalsIgnoreCase(md5(target)));
        }

        private void fetch(ContentFile file, File directory) throws IOException, DownloadException, CancelledException {
            File target = new File(directory, file.getId());
            if (isComplete(file, target)) {
                tachometer.skip(file.getSize());
                return;
            }
            if (cancelled) {
                throw new CancelledException();
            }
            File temp = new File(directory, file.getId() + ".part");
            call = client.newCall(new Request.Builder().url(file.getUrl()).build());
            MessageDigest digest = newMd5();
            long written = 0;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    String message = "HTTP " + response.code() + " for " + file.getUrl();
                    switch (response.code()) {
                        case 401:
                            throw new UnauthorizedException(message);
                        case 403:
                            throw new ForbiddenException(message);
                        case 404:
                            throw new FileNotFoundException(message);
                        default:
                            throw new DownloadException(message);
                    }
                }
                ResponseBody body = response.body();
                try (InputStream in = new DigestInputStream(new MeteredInputStream(body.byteStream(), tachometer,
                        (percentage, bytesPerSecond, remainingSeconds) -> downloadListener.onDownloadProgress(
                                contentPackage, percentage, bytesPerSecond, remainingSeconds)), digest);
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                    }
                }
            } catch (IOException e) {
                temp.delete();
                if (cancelled) {
                    throw new CancelledException();
                }
                throw e;
            }
            if (written != file.getSize()) {
                temp.delete();
                throw new DownloadException(String.format(Locale.ENGLISH, "Size of %s is %d, expected %d",
                        file.getId(), written, file.getSize()));
            }
            String checksum = toHex(digest.digest());
            if (file.getChecksum() != null && !file.getChecksum().equalsIgnoreCase(checksum)) {
                temp.delete();
                throw new DownloadException("Checksum of " + file.getId() + " is " + checksum + ", expected " + file.getChecksum());
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move " + temp + " to " + target);
            }
        }
    }

    private static void listFiles(File directory, List<File> files) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                files.add(child);
                if (child.isDirectory()) {
                    listFiles(child, files);
                }
            }
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(File file) throws IOException {
        MessageDigest digest = newMd5();
        try (InputStream in = new DigestInputStream(new java.io.FileInputStream(file), digest)) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // digesting
            }
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        return hex.toString();
    }
}
