package com.raltalor.purple.android.app.purple.onboarding;

import com.google.common.base.Optional;

import io.reactivex.functions.Function;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\u0010\0\u001a&\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u0002 \u0003*\u0012\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u0002\u0018\u00010\u00010\u00012\u0006\u0010\u0004\u001a\u00020\u0002H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>", "Lcom/google/common/base/Optional;", "", "kotlin.jvm.PlatformType", "it", "apply"})
final class OptionalUrlMapper<T, R> implements Function<T, R> {
    public static final OptionalUrlMapper INSTANCE = new OptionalUrlMapper<>();

    @Override
    public Object apply(Object o) {
        return toOptional((String) o);
    }

    public final Optional<String> toOptional(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Optional.fromNullable(it);
    }
}
