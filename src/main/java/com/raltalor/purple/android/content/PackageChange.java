package com.raltalor.purple.android.content;

import java.util.List;

/**
 * Content packages that appeared on or disappeared from a storage path.
 */
public abstract class PackageChange {

    private final StoragePath storagePath;
    private final List<ContentPackage> contentPackages;

    PackageChange(StoragePath storagePath, List<ContentPackage> contentPackages) {
        this.storagePath = storagePath;
        this.contentPackages = contentPackages;
    }

    public StoragePath getStoragePath() {
        return storagePath;
    }

    public List<ContentPackage> getContentPackages() {
        return contentPackages;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + storagePath + ", " + contentPackages + ")";
    }

    public static final class Added extends PackageChange {
        public Added(StoragePath storagePath, List<ContentPackage> contentPackages) {
            super(storagePath, contentPackages);
        }
    }

    public static final class Removed extends PackageChange {
        public Removed(StoragePath storagePath, List<ContentPackage> contentPackages) {
            super(storagePath, contentPackages);
        }
    }
}
