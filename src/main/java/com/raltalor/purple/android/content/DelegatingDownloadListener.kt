package com.raltalor.purple.android.content

/**
 * Implementation of a delegating [DownloadListener] implementation. This implementation passes all calls
 * to its [DownloadListener]s.
 *
 * If there are no listeners added to this utility, the listener handles the call to one of its methods by
 * calling the respective method on the [fallbackListener]. If [fallbackListener] is non-null, but does
 * not implement the [StateListener] interface, it may be impossible for this listener to inform the
 * [fallbackListener] about added listeners, thus if this utility uses a fallback listener, it must
 * implement the listener interface.
 */
class DelegatingDownloadListener(
    private val fallbackListener: DownloadListener? = null
) : DownloadListener {

    /**
     * Implemented by the fallback listener to learn whether it currently receives the calls.
     */
    interface StateListener {
        fun onFallbackStateChanged(fallbackActive: Boolean)
    }

    /**
     * A set, so adding the same listener twice still delivers each call to it once.
     */
    private val downloadListeners = mutableSetOf<DownloadListener>()

    //region DownloadListener

    override fun onDownloadQueued(contentPackage: ContentPackage) {
        // Iterates a snapshot so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException; such changes apply from the next call. The
        // fallback gets the call only while no listener is added.
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onDownloadQueued(contentPackage) }
        } else {
            fallbackListener?.onDownloadQueued(contentPackage)
        }
    }

    /**
     * Same snapshot-then-fallback rule as onDownloadQueued.
     */
    override fun onDownloadStarted(contentPackage: ContentPackage) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onDownloadStarted(contentPackage) }
        } else {
            fallbackListener?.onDownloadStarted(contentPackage)
        }
    }

    /**
     * Arguments are passed through unchanged to each listener or the fallback.
     */
    override fun onDownloadProgress(
        contentPackage: ContentPackage,
        percentage: Int,
        bytesPerSecond: Long,
        remainingSeconds: Long
    ) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach {
                it.onDownloadProgress(
                    contentPackage,
                    percentage,
                    bytesPerSecond,
                    remainingSeconds
                )
            }
        } else {
            fallbackListener?.onDownloadProgress(
                contentPackage,
                percentage,
                bytesPerSecond,
                remainingSeconds
            )
        }
    }

    override fun onDownloadSuccess(contentPackage: ContentPackage) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onDownloadSuccess(contentPackage) }
        } else {
            fallbackListener?.onDownloadSuccess(contentPackage)
        }
    }

    override fun onPostProcessProgress(
        contentPackage: ContentPackage,
        percentage: Int,
        bytesPerSecond: Long,
        remainingSeconds: Long
    ) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach {
                it.onPostProcessProgress(
                    contentPackage,
                    percentage,
                    bytesPerSecond,
                    remainingSeconds
                )
            }
        } else {
            fallbackListener?.onPostProcessProgress(
                contentPackage,
                percentage,
                bytesPerSecond,
                remainingSeconds
            )
        }
    }

    override fun onDownloadPostProcess(contentPackage: ContentPackage) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onDownloadPostProcess(contentPackage) }
        } else {
            fallbackListener?.onDownloadPostProcess(contentPackage)
        }
    }

    override fun onDownloadFailed(contentPackage: ContentPackage, e: Exception) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onDownloadFailed(contentPackage, e) }
        } else {
            fallbackListener?.onDownloadFailed(contentPackage, e)
        }
    }

    override fun onPreDownloadCancelled(contentPackage: ContentPackage) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onPreDownloadCancelled(contentPackage) }
        } else {
            fallbackListener?.onPreDownloadCancelled(contentPackage)
        }
    }

    override fun onPostDownloadCancelled(contentPackage: ContentPackage, percentage: Int) {
        val copy = HashSet(downloadListeners)
        if (copy.isNotEmpty()) {
            copy.forEach { it.onPostDownloadCancelled(contentPackage, percentage) }
        } else {
            fallbackListener?.onPostDownloadCancelled(contentPackage, percentage)
        }
    }

    //endregion

    //region Helpers

    fun addListener(downloadListener: DownloadListener) {
        val size = downloadListeners.size
        downloadListeners.add(downloadListener)
        // Only the first listener added (size 0 before) turns the fallback off. A fallback that
        // isn't a StateListener still loses calls but gets no notice.
        if (fallbackListener is StateListener && size == 0) {
            // there were no added listeners before because
            // the state when *not* having added listeners is fallback == true
            fallbackListener.onFallbackStateChanged(false)
        }
    }

    fun removeListener(downloadListener: DownloadListener) {
        // Sizes before and after show whether the listener was actually present.
        val size = downloadListeners.size
        downloadListeners.remove(downloadListener)
        val sizeAfterRemove = downloadListeners.size
        // Removing a listener that was never added changes nothing and sends no notification.
        if (size != sizeAfterRemove) {
            // downloadListener has actually been removed, propagate
            if (sizeAfterRemove == 0 && fallbackListener is StateListener) {
                // all downloadListeners have been removed -> the state when *not* having added listeners
                // (i.e. fallback == true) applies now
                fallbackListener.onFallbackStateChanged(true)
            }
        }
    }

    //endregion
}
