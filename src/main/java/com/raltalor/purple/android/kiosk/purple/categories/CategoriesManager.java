package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;

import io.reactivex.Single;

import java.io.File;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import org.simpleframework.xml.Serializer;

@Metadata(mv = {1, 1, 13}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0017\u0018\u00002\u00020\u0001B\u001f\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0017\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u000b0\n8F\u00a2\u0006\u0006\u001a\u0004\b\f\u0010\rR\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e", d2 = {
        "Lcom/raltalor/purple/android/kiosk/purple/categories/CategoriesManager;", "", "appResourcesManager",
        "Lcom/raltalor/purple/android/app/AppResourcesManager;", "serializer", "Lorg/simpleframework/xml/Serializer;", "errorReporter",
        "Lcom/raltalor/purple/android/app/errors/ErrorReporter;",
        "(Lcom/raltalor/purple/android/app/AppResourcesManager;Lorg/simpleframework/xml/Serializer;Lcom/raltalor/purple/android/app/errors/ErrorReporter;)V",
        "categories", "Lio/reactivex/Single;", "Lcom/raltalor/purple/android/kiosk/purple/categories/CategoriesResult;",
        "getCategories", "()Lio/reactivex/Single;", "app-purple_release"})
public class CategoriesManager {
    private final ErrorReporter errorReporter;
    private final FontManager appResourcesManager;
    private final Serializer serializer;

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0003\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {
            "<anonymous>", "Lcom/raltalor/purple/android/kiosk/purple/categories/CategoriesResult;",
            "error", "", "apply"})
    static final class ErrorMapper<T, R> implements io.reactivex.functions.Function {
        public static final ErrorMapper INSTANCE = new ErrorMapper();

        ErrorMapper() {
        }

        public final CategoryLoader toResult(Throwable error) {
            Intrinsics.checkParameterIsNotNull(error, "error");
            return new CategoryLoader((CategoryList) null, error, 1, null);
        }

        @Override
        public Object apply(Object obj) {
            return toResult((Throwable) obj);
        }
    }

    public CategoriesManager(FontManager appResourcesManager, Serializer serializer, ErrorReporter errorReporter) {
        Intrinsics.checkParameterIsNotNull(appResourcesManager, "appResourcesManager");
        Intrinsics.checkParameterIsNotNull(serializer, "serializer");
        Intrinsics.checkParameterIsNotNull(errorReporter, "errorReporter");
        this.appResourcesManager = appResourcesManager;
        this.serializer = serializer;
        this.errorReporter = errorReporter;
    }

    public final Single<CategoryLoader> getCategories() {
        Single<CategoryLoader> categories = Single.fromCallable(new Callable<CategoryLoader>() {
            @Override
            public CategoryLoader call() throws Exception {
                File file = appResourcesManager.getFontFile("categories.xml");
                return file != null && file.isFile()
                        ? new CategoryLoader(serializer.read(CategoryList.class, file), null, 2, null)
                        : new CategoryLoader(null, null, 3, null);
            }
        }).doOnError(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object error) {
                errorReporter.report(new ErrorReporter.FileLoadError("categories.xml", (Throwable) error));
            }
        }).onErrorReturn(ErrorMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(categories, "Single.fromCallable {\n  \u2026esResult(error = error) }");
        return categories;
    }
}
