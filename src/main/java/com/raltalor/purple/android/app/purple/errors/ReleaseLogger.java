package com.raltalor.purple.android.app.purple.errors;

import com.raltalor.purple.android.app.errors.ErrorReporter;

import io.reactivex.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The error reporter of the store builds (every mode but TEST, where {@link PreviewAppErrorReporter} shows the
 * errors to the editor): the errors of the app's files go to the log only, and nobody gets them to show.
 */
public final class ReleaseLogger implements ErrorReporter {

    public static final ReleaseLogger INSTANCE = new ReleaseLogger();

    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseLogger.class);

    private ReleaseLogger() {
    }

    @Override
    public void reportError(Error error) {
        LOGGER.warn("reportError -> {}", error.getMessage(), error.getCause());
    }

    @Override
    public Observable<Error> errors() {
        return Observable.empty();
    }
}
