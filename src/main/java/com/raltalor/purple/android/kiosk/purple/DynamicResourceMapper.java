package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;

import com.raltalor.purple.android.app.FontManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.regex.Pattern;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@Metadata(mv = {1, 1, 13}, d1 = {
        "\0\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\0 \u000b2 \u0012\u0004\u0012\u00020\u0002\u0012\u0016\u0012\u0014\u0012\u0010\u0012\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00050\u00040\u00030\u0001:\u0001\u000bB\r\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\"\u0010\t\u001a\u0014\u0012\u0010\u0012\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00050\u00040\u00032\u0006\u0010\n\u001a\u00020\u0002H\u0016R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\f"}, d2 = {
        "Lcom/raltalor/purple/android/kiosk/purple/DynamicResourceMapFunc;",
        "Lio/reactivex/functions/Function;",
        "",
        "Lio/reactivex/Observable;",
        "Lkotlin/Pair;",
        "Ljava/io/File;",
        "appResourcesManager",
        "Lcom/raltalor/purple/android/app/AppResourcesManager;",
        "(Lcom/raltalor/purple/android/app/AppResourcesManager;)V",
        "apply",
        "url",
        "Companion",
        "app-purple_release"
})
public final class DynamicResourceMapper implements Function {

    // Matches resource://dynamic/<name> with an optional query part.
    private static final Pattern DYNAMIC_RESOURCE_PATTERN = Pattern.compile("resource://dynamic/(.*?)(\\?.*)?");
    private final FontManager appResourcesManager;

    public static final Companion Companion = new Companion(null);

    public DynamicResourceMapper(FontManager appResourcesManager) {
        Intrinsics.checkParameterIsNotNull(appResourcesManager, "appResourcesManager");
        this.appResourcesManager = appResourcesManager;
    }

    @Override
    public Object apply(Object url) {
        return loadDynamicResource((String) url);
    }

    public Observable<Pair<String, File>> loadDynamicResource(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        if (DYNAMIC_RESOURCE_PATTERN.matcher(url).matches()) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String path = uri.getPath();
                if (path != null) {
                    char[] separators = new char[]{'/'};
                    String resourceName = StringsKt.trim(path, separators);
                    if (resourceName != null) {
                        final String url1 = url;
                        Observable resourceObservable = this.appResourcesManager.downloadFont(resourceName).map(new Function<File, Pair<String, File>>() {
                            @Override
                            public final Pair<String, File> apply(File file) {
                                Intrinsics.checkParameterIsNotNull(file, "file");
                                return TuplesKt.to(url1, file);
                            }
                        });
                        Intrinsics.checkExpressionValueIsNotNull(resourceObservable, "appResourcesManager.getD\u2026p { file -> url to file }");
                        return resourceObservable;
                    }
                }
            }

            Observable emptyObservable = Observable.empty();
            Intrinsics.checkExpressionValueIsNotNull(emptyObservable, "Observable.empty()");
            return emptyObservable;
        } else {
            Observable emptyObservable = Observable.empty();
            Intrinsics.checkExpressionValueIsNotNull(emptyObservable, "Observable.empty()");
            return emptyObservable;
        }
    }

    @Metadata(mv = {1, 1, 13}, d1 = {
            "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0016\u0010\u0003\u001a\n \u0005*\u0004\u0018\u00010\u00040\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006"}, d2 = {
            "Lcom/raltalor/purple/android/kiosk/purple/DynamicResourceMapFunc$Companion;",
            "",
            "()V",
            "PATTERN_DYNAMIC_RESOURCE",
            "Ljava/util/regex/Pattern;",
            "kotlin.jvm.PlatformType",
            "app-purple_release"
    })
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
