package com.raltalor.purple.android.app.errors;

import io.reactivex.Observable;

/**
 * Collects the errors met while reading the app's configuration files (menu, tracking, feedback, channel configs).
 * A preview app shows them to the editor; a release app only logs them.
 */
public interface ErrorReporter {

    /**
     * Reports an error.
     *
     * @param error the error
     */
    void reportError(Error error);

    /**
     * Reports an error; the form the app's callers use.
     *
     * @param error the error
     */
    default void report(Error error) {
        reportError(error);
    }

    /**
     * @return the reported errors, those reported before the subscription first
     */
    Observable<Error> errors();

    /**
     * An error while handling the configuration file {@code fileName}.
     */
    class Error {

        private final String fileName;

        private final Throwable cause;

        public Error(String fileName, Throwable cause) {
            this.fileName = fileName;
            this.cause = cause;
        }

        public String getFileName() {
            return fileName;
        }

        public Throwable getCause() {
            return cause;
        }

        /**
         * @return a one line description for the editor of a preview app
         */
        public String getMessage() {
            String reason = cause != null && cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause);
            return fileName + ": " + reason;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[fileName=" + fileName + ", cause=" + cause + ']';
        }
    }

    /**
     * The configuration file {@code fileName} could not be loaded.
     */
    class FileLoadError extends Error {

        public FileLoadError(String fileName, Throwable cause) {
            super(fileName, cause);
        }
    }
}
