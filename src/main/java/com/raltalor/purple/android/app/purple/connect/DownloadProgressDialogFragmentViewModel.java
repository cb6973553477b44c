package com.raltalor.purple.android.app.purple.connect;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.CancellationException;

/**
 * Downloads one content package (the Composer Connect preview issue) through the content manager onto the primary
 * storage path, replacing the version stored before, and reports its progress in percent. The stream completes when
 * the package is complete, fails with the download's error, or with a {@link CancellationException} when cancelled.
 */
public class DownloadProgressDialogFragmentViewModel extends ViewModel {

    private final ContentPackage contentPackage;
    private final ContentManager contentManager;
    private final Observable<Integer> progress;

    public DownloadProgressDialogFragmentViewModel(ContentPackage contentPackage, ContentManager contentManager) {
        this.contentPackage = contentPackage;
        this.contentManager = contentManager;
        this.progress = Observable.<Integer>create(emitter -> {
            ContentManagerListener listener = new ContentManagerListener() {
                @Override
                public void onDownloadProgress(ContentPackage changed, int percent, long averageSpeed, long remainingTime) {
                    if (contentPackage.equals(changed)) {
                        emitter.onNext(percent);
                    }
                }

                @Override
                public void onPostProcessingProgress(ContentPackage changed, int percent, long averageSpeed, long remainingTime) {
                }

                @Override
                public void onContentPackageStateChanged(ContentPackage changed, ContentPackageState oldState,
                        ContentPackageState newState, Object extra) {
                    if (!contentPackage.equals(changed)) {
                        return;
                    }
                    switch (newState) {
                        case DOWNLOAD_COMPLETE:
                            emitter.onNext(100);
                            emitter.onComplete();
                            break;
                        case DOWNLOAD_FAILED:
                            emitter.tryOnError(extra instanceof Throwable ? (Throwable) extra
                                    : new IllegalStateException("Download of " + changed + " failed"));
                            break;
                        case DOWNLOAD_CANCELLED:
                            emitter.tryOnError(new CancellationException("Download of " + changed + " cancelled"));
                            break;
                        default:
                            break;
                    }
                }
            };
            contentManager.addListener(listener);
            Disposable start = contentManager.initialize()
                    .andThen(contentManager.deletePackage(contentPackage.getId()).onErrorComplete())
                    .andThen(contentManager.getPrimaryStoragePath())
                    .subscribe(storagePath -> contentManager.download(storagePath, contentPackage), emitter::tryOnError);
            emitter.setDisposable(Disposables.fromAction(() -> {
                start.dispose();
                contentManager.removeListener(listener);
            }));
        }).replay(1).refCount();
    }

    /** @return the download's progress in percent; subscribing starts it, a later subscriber joins it */
    public Observable<Integer> download() {
        return progress;
    }

    public void cancel() {
        contentManager.cancelDownload(contentPackage.getId(), contentPackage.getVersion());
    }

    public ContentPackage getContentPackage() {
        return contentPackage;
    }
}
