package com.raltalor.purple.android.content;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A folder that content packages are stored in, on the internal storage or on an external one (an SD card). Each
 * package version gets its own folder below it.
 */
public final class StoragePath implements java.io.Serializable {

    public enum Type {
        INTERNAL,
        EXTERNAL
    }

    private final File directory;
    private final Type type;

    public StoragePath(File directory, Type type) {
        this.directory = directory;
        this.type = type;
    }

    public File getDirectory() {
        return directory;
    }

    public Type getType() {
        return type;
    }

    /**
     * @return the folder of the given package version: the package id, made safe as a file name, then the version
     */
    public File getContentPackageDirectory(ContentPackage contentPackage) {
        return new File(new File(directory, toFileName(contentPackage.getId())), String.valueOf(contentPackage.getVersion()));
    }

    /**
     * @return the absolute path of the folder, which names this storage path in the settings
     */
    public String getPath() {
        return directory.getAbsolutePath();
    }

    /**
     * @return the bytes taken by all files below this storage path
     */
    public long getUsedSpace() {
        return sizeOf(directory);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String toFileName(String id) {
        try {
            return URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoragePath)) {
            return false;
        }
        StoragePath that = (StoragePath) o;
        return directory.equals(that.directory) && type == that.type;
    }

    @Override
    public int hashCode() {
        return 31 * directory.hashCode() + type.hashCode();
    }

    @Override
    public String toString() {
        return "StoragePath{" + type + ", " + directory + '}';
    }
}
