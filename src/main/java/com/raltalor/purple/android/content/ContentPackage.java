package com.raltalor.purple.android.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One version of a downloadable piece of content (an issue): its id, name and version, free-form properties and the
 * {@link ContentFile}s it consists of. Two packages are equal when id and version are.
 */
public final class ContentPackage {

    private final String id;
    private final String name;
    private final int version;
    private final Map<String, String> properties;
    private final List<ContentFile> files;

    private ContentPackage(Builder builder) {
        if (builder.id == null) {
            throw new IllegalStateException("A content package needs an id");
        }
        this.id = builder.id;
        this.name = builder.name;
        this.version = builder.version;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
        this.files = Collections.unmodifiableList(new ArrayList<>(builder.files));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<ContentFile> getFiles() {
        return files;
    }

    /**
     * @return the sum of the sizes of all files
     */
    /** The content url of the package: its id ({@code publicationId/issueId} for an issue). */
    public String getUrl() {
        return id;
    }

    /**
     * Whether the package stays where it is when content is moved to another storage path: previews (marked by the
     * {@code preview} property) are.
     */
    public boolean isExcludedFromMove() {
        return Boolean.parseBoolean(properties.get("preview"));
    }

    public long getSize() {
        long size = 0;
        for (ContentFile file : files) {
            size += file.getSize();
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentPackage)) {
            return false;
        }
        ContentPackage that = (ContentPackage) o;
        return version == that.version && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + version;
    }

    @Override
    public String toString() {
        return "ContentPackage{id=" + id + ", version=" + version + ", files=" + files.size() + '}';
    }

    public static final class Builder {
        private String id;
        private String name;
        private int version;
        private final Map<String, String> properties = new LinkedHashMap<>();
        private final List<ContentFile> files = new ArrayList<>();

        private Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public Builder properties(Map<String, String> properties) {
            this.properties.clear();
            if (properties != null) {
                this.properties.putAll(properties);
            }
            return this;
        }

        public Builder addFile(ContentFile file) {
            files.add(file);
            return this;
        }

        public ContentPackage build() {
            return new ContentPackage(this);
        }
    }
}
