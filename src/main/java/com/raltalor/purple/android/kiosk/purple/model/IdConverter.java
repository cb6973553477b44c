package com.raltalor.purple.android.kiosk.purple.model;

/**
 * Converts between content (package) ids of the form {@code publicationId/issueId} and their parts.
 */
public final class IdConverter {

    private IdConverter() {
    }

    /** The content id of an issue of a publication. */
    public static String toUrl(final String publicationId, final String issueId) {
        return UrlHelper.combine(publicationId, issueId);
    }

    public static String toId(final String publicationId, final String issueId) {
        return toUrl(publicationId, issueId);
    }

    public static String createContentId(final String publicationId, final String issueId) {
        return toUrl(publicationId, issueId);
    }

    /** The issue id within a content id (the whole id when it has no publication part). */
    public static String extractIssueId(final String contentId) {
        if (contentId == null) {
            return null;
        }
        final int index = contentId.lastIndexOf('/');
        return index < 0 ? contentId : contentId.substring(index + 1);
    }

    /** The publication id within a content id, or null when it has none. */
    public static String extractPublicationId(final String contentId) {
        if (contentId == null) {
            return null;
        }
        final int index = contentId.lastIndexOf('/');
        return index < 0 ? null : contentId.substring(0, index);
    }

    public static String convert(final String contentId) {
        return extractIssueId(contentId);
    }

    public static String convertId(final String contentId) {
        return extractIssueId(contentId);
    }

    public static String toIssueId(final String contentId) {
        return extractIssueId(contentId);
    }

    public static String fromPackageId(final String contentId) {
        return extractIssueId(contentId);
    }
}
