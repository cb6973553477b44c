package com.raltalor.purple.android.app.purple.errors;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import mu.KLogging;

@Metadata(
        mv = {1, 1, 13},
        d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010!\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \u000e2\u00020\u0001:\u0001\u000eB\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\b\u001a\b\u0012\u0004\u0012\u00020\u00050\tH\u0002J\u000e\u0010\n\u001a\b\u0012\u0004\u0012\u00020\u00050\tH\u0016J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u0005H\u0016R\u0014\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u0006\u001a\b\u0012\u0004\u0012\u00020\u00050\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f",
        d2 = {"Lcom/raltalor/purple/android/app/purple/errors/PreviewAppErrorReporter;", "Lcom/raltalor/purple/android/app/errors/ErrorReporter;", "()V", "errorPublishSubject", "Lio/reactivex/subjects/PublishSubject;", "Lcom/raltalor/purple/android/app/errors/ErrorReporter$Error;", "reportedErrors", "", "errorBacklog", "Lio/reactivex/Observable;", "errors", "reportError", "", "error", "Companion", "app-purple_release"}
)
public final class PreviewAppErrorReporter implements ErrorReporter {

    public static final PreviewAppErrorReporter.Companion Companion = new PreviewAppErrorReporter.Companion(null);
    private final List<ErrorReporter.Error> reportedErrors;
    private final PublishSubject<ErrorReporter.Error> errorPublishSubject;

    @Override
    public void reportError(ErrorReporter.Error error) {
        Companion.getLogger().debug(new Function0<String>() {
            @Override
            public final String invoke() {
                return "reportError[error=" + error + ']';
            }
        });
        if(this.errorPublishSubject.hasObservers()) {
            Companion.getLogger().debug(PublishMessage.INSTANCE);
            this.errorPublishSubject.onNext(error);
        } else {
            Companion.getLogger().debug(BacklogMessage.INSTANCE);
            this.reportedErrors.add(error);
        }

    }

    @Override
    public Observable<ErrorReporter.Error> errors() {
        Observable<ErrorReporter.Error> e = this.errorBacklog().concatWith(this.errorPublishSubject.hide());
        return e;
    }

    // Emits the errors reported while nobody was subscribed and removes them from the backlog.
    private final Observable<ErrorReporter.Error> errorBacklog() {
        Observable<ErrorReporter.Error> e = Observable.create(new ObservableOnSubscribe<ErrorReporter.Error>() {
            @Override
            public final void subscribe(ObservableEmitter<ErrorReporter.Error> e) {
                Iterator i = CollectionsKt.toList(PreviewAppErrorReporter.getReportedErrors(PreviewAppErrorReporter.this)).iterator();

                while(i.hasNext()) {
                    ErrorReporter.Error error = (ErrorReporter.Error)i.next();
                    if(e.isDisposed()) {
                        continue;
                    }

                    e.onNext(error);
                    PreviewAppErrorReporter.getReportedErrors(PreviewAppErrorReporter.this).remove(error);
                }

                e.onComplete();
            }
        });
        return e;
    }

    public static final List getReportedErrors(PreviewAppErrorReporter reporter) {
        return reporter.reportedErrors;
    }

    public PreviewAppErrorReporter() {
        this.reportedErrors = new CopyOnWriteArrayList<>();
        this.errorPublishSubject = PublishSubject.create();
    }

    @Metadata(
            mv = {1, 1, 13},
            d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003",
            d2 = {"Lcom/raltalor/purple/android/app/purple/errors/PreviewAppErrorReporter$Companion;", "Lmu/KLogging;", "()V", "app-purple_release"}
    )
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
