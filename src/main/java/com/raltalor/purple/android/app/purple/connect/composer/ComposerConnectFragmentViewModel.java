package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.content.ContentFile;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collections;

import retrofit2.Retrofit;

/**
 * Connects to the Composer the user chose: loads its {@code kiosk.xml}, then turns the issue it previews into the
 * content package of the Composer Connect preview issue ({@link ComposerConnectFragment#COMPOSER_CONNECT_CONTENT_ID})
 * for the download dialog. The screen follows {@link #getViewState()}.
 */
public final class ComposerConnectFragmentViewModel extends ViewModel {

    private final Retrofit.Builder retrofitBuilder;
    private final BehaviorSubject<ViewState> viewState = BehaviorSubject.createDefault(ViewState.Idle.INSTANCE);
    private ResolvedServiceInfo serviceInfo;
    private Disposable loading;

    public ComposerConnectFragmentViewModel(Retrofit.Builder retrofitBuilder) {
        this.retrofitBuilder = retrofitBuilder;
    }

    public Observable<ViewState> getViewState() {
        return viewState;
    }

    /** Loads the kiosk of the chosen Composer: {@link ViewState.LoadingKiosk}, then loaded or failed. */
    public void connectToComposer(ResolvedServiceInfo serviceInfo) {
        cancel();
        this.serviceInfo = serviceInfo;
        viewState.onNext(new ViewState.LoadingKiosk(serviceInfo));
        loading = ComposerConnectUtil.INSTANCE.createKioskAPI(retrofitBuilder, serviceInfo)
                .kiosk(Collections.<String, String>emptyMap())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isError() || result.response() == null || !result.response().isSuccessful()
                            || result.response().body() == null) {
                        viewState.onNext(new ViewState.Failed(result.error()));
                    } else {
                        viewState.onNext(new ViewState.KioskLoaded(result.response().body()));
                    }
                }, error -> viewState.onNext(new ViewState.Failed(error)));
    }

    /**
     * Picks the Composer's preview issue (the first issue of the kiosk) and its content bundle (without one, the
     * Composer's default {@code content.pkar}) and hands the package to download on: {@link ViewState.Downloading}.
     */
    public void onKioskLoaded(CatalogDto kiosk) {
        IssueDto issue = null;
        for (PublicationDto publication : kiosk.getPublications()) {
            if (publication.getIssues() != null && !publication.getIssues().isEmpty()) {
                issue = publication.getIssues().get(0);
                break;
            }
        }
        if (issue == null || serviceInfo == null) {
            viewState.onNext(new ViewState.Failed(new IllegalStateException("The Composer's kiosk has no issue")));
            return;
        }
        ContentBundleDto bundle = issue.getContentBundles() != null && !issue.getContentBundles().isEmpty()
                ? issue.getContentBundles().get(0) : new ContentBundleDto();
        String url = ComposerConnectUtil.INSTANCE.getIssueContentUrl(serviceInfo, bundle);
        // the package of the preview issue that the reader finds (KioskManagerImpl.getIssueDetails)
        Publication preview = ComposerConnectUtil.INSTANCE.createComposerConnectIssue();
        ContentPackage contentPackage = ContentPackage.builder()
                .id(preview.getUrl())
                .name(preview.getDisplayName())
                .version(preview.getVersion())
                .properties(Collections.singletonMap("preview", "true"))
                .addFile(ContentFile.builder().id(bundle.getId() != null ? bundle.getId() : "content")
                        .url(url).size(bundle.getContentLength()).build())
                .build();
        viewState.onNext(new ViewState.Downloading(contentPackage));
    }

    /** Stops loading the kiosk. */
    public void cancel() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }

    public void resetViewState() {
        viewState.onNext(ViewState.Idle.INSTANCE);
    }

    @Override
    protected void onCleared() {
        cancel();
        super.onCleared();
    }

    /** What the Composer list screen shows. */
    public abstract static class ViewState {

        private ViewState() {
        }

        public static final class Idle extends ViewState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }

            @Override
            public String toString() {
                return "Idle";
            }
        }

        public static final class LoadingKiosk extends ViewState {
            private final ResolvedServiceInfo serviceInfo;

            public LoadingKiosk(ResolvedServiceInfo serviceInfo) {
                this.serviceInfo = serviceInfo;
            }

            public ResolvedServiceInfo getServiceInfo() {
                return serviceInfo;
            }

            @Override
            public String toString() {
                return "LoadingKiosk(" + serviceInfo + ")";
            }
        }

        public static final class KioskLoaded extends ViewState {
            private final CatalogDto kiosk;

            public KioskLoaded(CatalogDto kiosk) {
                this.kiosk = kiosk;
            }

            public CatalogDto getKiosk() {
                return kiosk;
            }

            @Override
            public String toString() {
                return "KioskLoaded";
            }
        }

        public static final class Downloading extends ViewState {
            private final ContentPackage contentPackage;

            public Downloading(ContentPackage contentPackage) {
                this.contentPackage = contentPackage;
            }

            public ContentPackage getContentPackage() {
                return contentPackage;
            }

            @Override
            public String toString() {
                return "Downloading(" + contentPackage + ")";
            }
        }

        public static final class Failed extends ViewState {
            private final Throwable error;

            public Failed(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return error;
            }

            @Override
            public String toString() {
                return "Failed(" + error + ")";
            }
        }
    }
}
