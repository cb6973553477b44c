package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.BaseViewModel;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import kotlin.Metadata;
import mu.KLogging;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n"
        + "\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n"
        + "\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\b&\u0018\0 \u00122\u00020\u0001:\u0001\u0012B\u001d"
        + "\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010"
        + "\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\u001b\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u000b"
        + "0\n2\u0006\u0010\f\u001a\u00020\rH\0\u00a2\u0006\u0002\b\u000eJ\u0013\u0010\u000f\u001a\b\u0012\u0004\u0012"
        + "\u00020\u00100\nH\0\u00a2\u0006\u0002\b\u0011R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2"
        + "\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010"
        + "\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0013"},
        d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/BaseContentLoaderViewModel;", "Lcom/raltalor/purple"
        + "/android/BaseViewModel;", "kioskManager", "Lcom/raltalor/purple/android/kiosk/KioskManager;", "contentBundl"
        + "eLoader", "Lcom/raltalor/purple/android/commons/view/webview/ContentBundleLoader;", "issueId", ""
        + "", "(Lcom/raltalor/purple/android/kiosk/KioskManager;Lcom/raltalor/purple/android/commons/view/webview"
        + "/ContentBundleLoader;Ljava/lang/String;)V", "loadContentBundle", "Lio/reactivex/Single;", "Lcom"
        + "/raltalor/purple/android/commons/bundle/ContentBundle;", "contentProvider", "Lcom/raltalor/purple/android"
        + "/content/ContentProvider;", "loadContentBundle$app_purple_release", "loadIssue", "Lcom/raltalor"
        + "/purple/android/kiosk/purple/model/database/BaseIssue;", "loadIssue$app_purple_release", "Companion", "app"
        + "-purple_release"}
)
public abstract class BaseContentLoaderViewModel extends BaseViewModel {

    private final KioskManager kioskManager;
    private final ContentBundleLoader contentBundleLoader;
    private final String issueId;
    public static final Companion Companion = new Companion(null);

    public BaseContentLoaderViewModel(final KioskManager kioskManager, final ContentBundleLoader contentBundleLoader,
            final String issueId) {
        super();
        this.kioskManager = kioskManager;
        this.contentBundleLoader = contentBundleLoader;
        this.issueId = issueId;
    }

    public final Single<Publication> loadIssue$app_purple_release() {
        final Single<Publication> issue = kioskManager.getIssueDetails(issueId).toSingle().subscribeOn(Schedulers.io());
        return issue;
    }

    public final Single<ContentBundle> loadContentBundle$app_purple_release(final ContentProvider contentProvider) {
        final Single<ContentBundle> contentBundle =
                contentBundleLoader.load(contentProvider).firstOrError().subscribeOn(Schedulers.io());
        return contentBundle;
    }

    @Metadata(
            mv = {1, 1, 13},
            d1 = {"\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020"
            + "\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003"},
            d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/BaseContentLoaderViewModel$Companion;", "Lmu/"
            + "KLogging;", "()V", "app-purple_release"}
    )
    public static final class Companion extends KLogging {

        private Companion() {
        }

        public Companion(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
