package com.raltalor.purple.android.content;

/**
 * One file of a {@link ContentPackage}: where to fetch it, how large it is and its checksum (MD5, hex), so that a
 * download can be checked.
 */
public final class ContentFile {

    private final String id;
    private final String url;
    private final long size;
    private final String checksum;

    private ContentFile(Builder builder) {
        if (builder.id == null || builder.url == null) {
            throw new IllegalStateException("A content file needs an id and a url");
        }
        this.id = builder.id;
        this.url = builder.url;
        this.size = builder.size;
        this.checksum = builder.checksum;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getChecksum() {
        return checksum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentFile)) {
            return false;
        }
        ContentFile that = (ContentFile) o;
        return size == that.size && id.equals(that.id) && url.equals(that.url)
                && (checksum == null ? that.checksum == null : checksum.equals(that.checksum));
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + url.hashCode();
    }

    @Override
    public String toString() {
        return "ContentFile{id=" + id + ", url=" + url + ", size=" + size + ", checksum=" + checksum + '}';
    }

    public static final class Builder {
        private String id;
        private String url;
        private long size;
        private String checksum;

        private Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder checksum(String checksum) {
            this.checksum = checksum;
            return this;
        }

        public ContentFile build() {
            return new ContentFile(this);
        }
    }
}
