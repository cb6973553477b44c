package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.commons.task.CallbackTask;
import com.raltalor.purple.android.commons.task.TaskCallback;
import com.raltalor.purple.android.content.ContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a CallbackTask which loads a ContentBundle from a content source.
 */
public final class BundleCallable extends CallbackTask {

    /**
     * The log for the class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BundleCallable.class);

    /**
     * The content source to load the ContentBundle from.
     */
    private final ContentProvider contentSource;

    /**
     * Constructor.
     *
     * @param contentSource The content source bundles should be loaded from.
     * @param callback      The callback to notify after a ContentBundle has been loaded.
     */
    public BundleCallable(final ContentProvider contentSource, final TaskCallback<ContentBundle> callback) {
        // The callback is handed to CallbackTask, which is notified after the bundle has been
        // loaded.
        super(callback);
        this.contentSource = contentSource;
    }

    @Override
    public ContentBundle call() throws Exception {
        // This runs on the thread executing the task, and it blocks that thread until the bundle
        // is built or loading fails.
        final ContentBundle bundle = loadBundle();
        return bundle;
    }

    /**
     * Synchronously loads a ContentBundle.
     *
     * @return The ContentBundle read from the content source.
     * @throws Exception If the ContentBundle files could not be found or read.
     */
    public ContentBundle loadBundle() throws Exception {
        // blockingFirst subscribes, so this is where the files are actually read. A loading error
        // is rethrown here, with checked exceptions such as FileNotFoundException wrapped in a
        // RuntimeException.
        return BundleLoader.load(contentSource).blockingFirst();
    }

}
