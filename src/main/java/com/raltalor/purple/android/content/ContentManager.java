package com.raltalor.purple.android.content;

import com.google.common.base.Optional;

import java.io.File;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.jvm.functions.Function1;

/**
 * Downloads content packages onto storage paths, keeps track of the versions that are there and their state, and
 * deletes them again.
 */
public interface ContentManager {

    /**
     * Loads what is stored on the storage paths; the other methods wait for it where they need it.
     */
    Completable initialize();

    void addListener(ContentManagerListener listener);

    void removeListener(ContentManagerListener listener);

    /**
     * @return packages that appear on or disappear from a storage path
     */
    Observable<PackageChange> contentPackageChanges();

    Observable<StorageManager.StorageChange> storagePathChanges();

    /**
     * Queues the download of a package version onto a storage path. Listeners learn how it goes: queued, in
     * progress, post-processing, then complete, failed (with the exception as extra) or cancelled.
     */
    void download(StoragePath storagePath, ContentPackage contentPackage);

    void cancelDownload(String contentPackageId, int version);

    /**
     * Deletes all versions of a package from all storage paths.
     */
    Completable deletePackage(String contentPackageId);

    Completable deleteVersion(String contentPackageId, int version);

    /**
     * Deletes a version; a silent removal is not reported through {@link #contentPackageChanges()}.
     */
    Completable removeVersion(String contentPackageId, int version, boolean silent);

    ContentPackageState getPackageState(String contentPackageId, int version);

    ContentPackageState getContentPackageState(StoragePath storagePath, ContentPackage contentPackage);

    Set<Integer> getVersions(String contentPackageId);

    Set<Integer> getVersionsWithState(String contentPackageId, ContentPackageState[] states);

    List<ContentPackage> getContentPackages(StoragePath storagePath);

    /**
     * @return the folder of a stored package version, or null if it is on no storage path
     */
    File getContentDirectory(String contentPackageId, int version);

    Single<Optional<StoragePath>> getPackageStoragePath(String contentPackageId);

    Observable<StoragePath> getStoragePaths();

    Observable<StoragePath> getAvailableStoragePaths();

    Single<Boolean> isStoragePathAvailable(StoragePath storagePath);

    /**
     * @return the internal storage path, or else the first one
     */
    Single<StoragePath> getPrimaryStoragePath();

    /**
     * @return the storage path whose folder is the given absolute path (as {@link StoragePath#getPath()} gives it,
     * for example from the default-storage setting), if there is one
     */
    default Single<Optional<StoragePath>> getStoragePath(String path) {
        if (path == null) {
            return Single.just(Optional.<StoragePath>absent());
        }
        return getStoragePaths()
                .filter(storagePath -> path.equals(storagePath.getPath()))
                .map(Optional::of)
                .first(Optional.<StoragePath>absent());
    }

    /**
     * Installs a package version from a local file (an archive, extracted like a download, or a single file) onto
     * a storage path.
     *
     * @return whether it was installed
     */
    Single<Boolean> addLocalContent(StoragePath storagePath, ContentPackage contentPackage, File file);

    /**
     * Moves the complete package versions that the filter selects from one storage path to another.
     *
     * @return first an indeterminate operation, then the progress after each package
     */
    Observable<MoveOperation> moveContent(StoragePath from, StoragePath to, Function1<ContentPackage, Boolean> filter);

    /**
     * How far a {@link #moveContent} has got: packages moved of the total, or indeterminate while it is counting.
     */
    final class MoveOperation {

        private final boolean indeterminate;
        private final int progress;
        private final int total;

        private MoveOperation(boolean indeterminate, int progress, int total) {
            this.indeterminate = indeterminate;
            this.progress = progress;
            this.total = total;
        }

        public static MoveOperation indeterminate() {
            return new MoveOperation(true, 0, 0);
        }

        public static MoveOperation progress(int progress, int total) {
            return new MoveOperation(false, progress, total);
        }

        public boolean isIndeterminate() {
            return indeterminate;
        }

        public int progress() {
            return progress;
        }

        public int total() {
            return total;
        }

        @Override
        public String toString() {
            return indeterminate ? "MoveOperation{indeterminate}" : "MoveOperation{" + progress + "/" + total + "}";
        }
    }
}
