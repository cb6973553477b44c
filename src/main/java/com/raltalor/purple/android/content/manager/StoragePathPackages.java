package com.raltalor.purple.android.content.manager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Completable;

/**
 * The content packages kept on one storage path, by id with their versions. It is kept in the file
 * {@value #FILE_NAME} in the storage path's folder: {@link #load()} reads it, {@link #save()} writes it.
 */
public final class StoragePathPackages {

    static final String FILE_NAME = "packages.json";

    private static final Type STORED_TYPE = new TypeToken<List<VersionedContentPackage>>() { }.getType();

    private final StoragePath storagePath;
    private final Gson gson;
    private final Map<String, VersionedContentPackage> packages = new LinkedHashMap<>();
    private final Object saveLock = new Object();

    /**
     * Makes the {@link StoragePathPackages} of a storage path.
     */
    public static class Factory {

        private final Gson gson;

        public Factory(Gson gson) {
            this.gson = gson;
        }

        public StoragePathPackages create(StoragePath storagePath) {
            return new StoragePathPackages(storagePath, gson);
        }
    }

    public StoragePathPackages(StoragePath storagePath, Gson gson) {
        this.storagePath = storagePath;
        this.gson = gson;
    }

    public StoragePath getStoragePath() {
        return storagePath;
    }

    private File getFile() {
        return new File(storagePath.getDirectory(), FILE_NAME);
    }

    /**
     * Reads the packages from the storage path; a storage path without the file has no packages.
     *
     * @throws IOException if the file can't be read or is damaged
     */
    public synchronized void load() throws IOException {
        packages.clear();
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            List<VersionedContentPackage> stored = gson.fromJson(reader, STORED_TYPE);
            if (stored != null) {
                for (VersionedContentPackage versionedContentPackage : stored) {
                    packages.put(versionedContentPackage.getId(), versionedContentPackage);
                }
            }
        } catch (JsonParseException e) {
            throw new IOException("Damaged package list " + file, e);
        }
    }

    /**
     * @return a Completable that writes the packages to the storage path as they are when it runs; saves that run
     * at the same time are written one after the other
     */
    public Completable save() {
        return Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws IOException {
                synchronized (saveLock) {
                    final String json;
                    synchronized (StoragePathPackages.this) {
                        json = gson.toJson(new ArrayList<>(packages.values()), STORED_TYPE);
                    }
                    File file = getFile();
                    File directory = file.getParentFile();
                    if (!directory.isDirectory() && !directory.mkdirs()) {
                        throw new IOException("Cannot create " + directory);
                    }
                    File temp = new File(directory, FILE_NAME + ".tmp");
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                        writer.write(json);
                    }
                    if (!temp.renameTo(file)) {
                        temp.delete();
                        throw new IOException("Cannot write " + file);
                    }
                    return json;
                }
            }
        });
    }

    public synchronized void add(ContentPackage contentPackage) {
        VersionedContentPackage versionedContentPackage = packages.get(contentPackage.getId());
        if (versionedContentPackage == null) {
            versionedContentPackage = new VersionedContentPackage(contentPackage.getId());
            packages.put(contentPackage.getId(), versionedContentPackage);
        }
        versionedContentPackage.addVersion(contentPackage);
    }

    /**
     * Removes all versions of a package.
     *
     * @return whether there was such a package
     */
    public synchronized boolean remove(String contentPackageId) {
        return packages.remove(contentPackageId) != null;
    }

    public synchronized boolean contains(String contentPackageId) {
        return packages.containsKey(contentPackageId);
    }

    public synchronized boolean containsVersion(String contentPackageId, int version) {
        VersionedContentPackage versionedContentPackage = packages.get(contentPackageId);
        return versionedContentPackage != null && versionedContentPackage.getVersions().contains(version);
    }

    public synchronized VersionedContentPackage getVersionedContentPackage(String contentPackageId) {
        return packages.get(contentPackageId);
    }

    public synchronized List<VersionedContentPackage> getVersionedContentPackages() {
        return new ArrayList<>(packages.values());
    }

    @Override
    public synchronized String toString() {
        return "StoragePathPackages{" + storagePath + ", " + packages.keySet() + '}';
    }
}
