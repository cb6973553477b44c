package com.raltalor.purple.android.content.manager;

/**
 * A file or folder of a stored content package version, by its path relative to the package folder ('/' separated).
 */
public final class ContentPackageFile {

    private final String path;
    private final long size;
    private final FileType type;

    public ContentPackageFile(String path, long size, FileType type) {
        this.path = path;
        this.size = size;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public FileType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentPackageFile)) {
            return false;
        }
        ContentPackageFile that = (ContentPackageFile) o;
        return size == that.size && path.equals(that.path) && type == that.type;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "ContentPackageFile{" + path + ", " + size + ", " + type + '}';
    }
}
