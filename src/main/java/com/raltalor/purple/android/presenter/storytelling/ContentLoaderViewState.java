package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * The states of a content loading screen (the kiosk issue's and the channel article's loader view models): loading,
 * then the loaded content (the issue and the bundle of its files, for the page pager) or the error.
 */
public abstract class ContentLoaderViewState {

    private ContentLoaderViewState() {
    }

    /** The content is being loaded. */
    public static final class Loading extends ContentLoaderViewState {
        public static final Loading INSTANCE = new Loading();

        private Loading() {
        }
    }

    /** The issue and the bundle of its files are loaded: the page pager can open. */
    public static final class Content extends ContentLoaderViewState {
        private final Publication issue;
        private final ContentBundle contentBundle;

        public Content(Publication issue, ContentBundle contentBundle) {
            this.issue = issue;
            this.contentBundle = contentBundle;
        }

        public Publication getIssue() {
            return issue;
        }

        public ContentBundle getContentBundle() {
            return contentBundle;
        }
    }

    /** The content could not be loaded. */
    public static final class Error extends ContentLoaderViewState {
        private final Throwable throwable;

        public Error(Throwable throwable) {
            this.throwable = throwable;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
