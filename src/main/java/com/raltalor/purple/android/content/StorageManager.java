package com.raltalor.purple.android.content;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Knows the storage paths that content can be kept on (internal storage, SD cards), whether each is available
 * (mounted and writable) now, and tells when one is added, removed or becomes unavailable.
 */
public interface StorageManager {

    Observable<StoragePath> getStoragePaths();

    Single<Boolean> isAvailable(StoragePath storagePath);

    Observable<StorageChange> getStorageChanges();

    /**
     * Stops offering a storage path, e.g. after it could not be written to.
     */
    void removeStoragePath(StoragePath storagePath);

    abstract class StorageChange {

        private final StoragePath storagePath;

        StorageChange(StoragePath storagePath) {
            this.storagePath = storagePath;
        }

        public StoragePath getStoragePath() {
            return storagePath;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + storagePath + ")";
        }

        /** A storage path became available. */
        public static final class Added extends StorageChange {
            public Added(StoragePath storagePath) {
                super(storagePath);
            }
        }

        /** A storage path is gone for good. */
        public static final class Removed extends StorageChange {
            public Removed(StoragePath storagePath) {
                super(storagePath);
            }
        }

        /** A storage path can't be used for now, e.g. its SD card is unmounted. */
        public static final class Unavailable extends StorageChange {
            public Unavailable(StoragePath storagePath) {
                super(storagePath);
            }
        }
    }
}
