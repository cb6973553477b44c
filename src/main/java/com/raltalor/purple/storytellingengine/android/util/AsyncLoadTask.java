package com.raltalor.purple.storytellingengine.android.util;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} for loading widget content (images, pdf pages) that may fail: the work in
 * {@link #loadInBackground(Object[])} may throw, and the result reaches the main thread as
 * {@link #onSuccess(Object)} or {@link #onFailure(Exception)}. {@link #onFinished()} follows either, and also
 * a cancelled load, so the owner can always drop its reference to the task.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private volatile Exception failure;

    @SafeVarargs
    @Override
    protected final Result doInBackground(final Params... params) {
        try {
            return loadInBackground(params);
        } catch (Exception e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(final Result result) {
        try {
            final Exception e = failure;
            if (e != null) {
                onFailure(e);
            } else {
                onSuccess(result);
            }
        } finally {
            onFinished();
        }
    }

    @Override
    protected final void onCancelled(final Result result) {
        onFinished();
    }

    /**
     * Runs on a background thread.
     */
    @SuppressWarnings("unchecked")
    protected abstract Result loadInBackground(Params... params) throws Exception;

    protected abstract void onSuccess(Result result);

    protected abstract void onFailure(Exception e);

    protected void onFinished() {
    }
}
