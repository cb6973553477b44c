package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

/**
 * What the kiosk's issue list shows, as the publication spinner offers it: all issues of the kiosk
 * ({@link LoadingState}, the "all issues" tab, {@code kiosk_all_issues_tab_enabled}), the reader's own issues
 * ({@link ContentState}, the "my issues" tab: downloaded or bought, {@code kiosk_my_issues_tab_enabled}) or the issues of
 * one publication ({@link IssueState2}, {@code kiosk_publication_tabs_enabled}). {@link KioskFragmentViewModel} makes
 * them; the names are those the issue list ({@link KioskPublicationIssuesFragment}) uses.
 */
public abstract class ViewState {

    /** @return the key the selection is kept under: {@code "all"}, {@code "my"} or the publication's id */
    public abstract String getId();

    /** All issues of the kiosk's publications. */
    public static final class LoadingState extends ViewState {

        public static final LoadingState INSTANCE = new LoadingState();

        private LoadingState() {
        }

        @Override
        public String getId() {
            return "all";
        }

        @Override
        public String toString() {
            return "AllIssues";
        }
    }

    /** The reader's own issues: those on the device or bought. */
    public static final class ContentState extends ViewState {

        public static final ContentState INSTANCE = new ContentState();

        private ContentState() {
        }

        @Override
        public String getId() {
            return "my";
        }

        @Override
        public String toString() {
            return "MyIssues";
        }
    }

    /** The issues of one publication. */
    public static final class IssueState2 extends ViewState {

        private final Publication2 publication;

        public IssueState2(Publication2 publication) {
            this.publication = publication;
        }

        public Publication2 getPublication() {
            return publication;
        }

        @Override
        public String getId() {
            return publication.getId();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof IssueState2 && getId().equals(((IssueState2) other).getId());
        }

        @Override
        public int hashCode() {
            return getId().hashCode();
        }

        @Override
        public String toString() {
            return "Publication[" + getId() + "]";
        }
    }
}
