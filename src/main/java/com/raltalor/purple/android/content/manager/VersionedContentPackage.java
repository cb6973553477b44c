package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The versions of one content package kept on one storage path, each with its package description, its state and
 * the files it left on disk.
 */
public final class VersionedContentPackage {

    private final String id;
    private final TreeMap<Integer, Version> versions = new TreeMap<>();

    static final class Version {
        ContentPackage contentPackage;
        ContentPackageState state;
        List<ContentPackageFile> files;
    }

    public VersionedContentPackage(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Adds a version; a version that is added is {@link ContentPackageState#INCOMPLETE} until a state is set.
     */
    public void addVersion(ContentPackage contentPackage) {
        if (!id.equals(contentPackage.getId())) {
            throw new IllegalArgumentException("Package " + contentPackage.getId() + " is not a version of " + id);
        }
        Version version = versions.get(contentPackage.getVersion());
        if (version == null) {
            version = new Version();
            version.state = ContentPackageState.INCOMPLETE;
            version.files = new ArrayList<>();
            versions.put(contentPackage.getVersion(), version);
        }
        version.contentPackage = contentPackage;
    }

    public void removeVersion(int version) {
        versions.remove(version);
    }

    public Set<Integer> getVersions() {
        return Collections.unmodifiableSet(new java.util.TreeSet<>(versions.keySet()));
    }

    public ContentPackage getContentPackage(int version) {
        Version v = versions.get(version);
        return v != null ? v.contentPackage : null;
    }

    public List<ContentPackage> getContentPackages() {
        List<ContentPackage> result = new ArrayList<>(versions.size());
        for (Version version : versions.values()) {
            result.add(version.contentPackage);
        }
        return result;
    }

    public ContentPackageState getState(int version) {
        Version v = versions.get(version);
        return v != null ? v.state : null;
    }

    public void setState(int version, ContentPackageState state) {
        Version v = versions.get(version);
        if (v != null) {
            v.state = state;
        }
    }

    public List<ContentPackageFile> getFiles(int version) {
        Version v = versions.get(version);
        return v != null && v.files != null ? Collections.unmodifiableList(v.files) : null;
    }

    public void setFiles(int version, List<ContentPackageFile> files) {
        Version v = versions.get(version);
        if (v != null) {
            v.files = new ArrayList<>(files);
        }
    }

    @Override
    public String toString() {
        return "VersionedContentPackage{" + id + ", versions=" + versions.keySet() + '}';
    }
}
