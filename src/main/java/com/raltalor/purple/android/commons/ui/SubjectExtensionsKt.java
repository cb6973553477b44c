package com.raltalor.purple.android.commons.ui;

import io.reactivex.subjects.Subject;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0018\n\u0002\b\u0004\n\u0002\u0010\u0001\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u001a&\u0010\u0006\u001a\u00020\u0007\"\u0004\b\0\u0010\u0001*\b\u0012\u0004\u0012\u0002H\u00010\b2\u0006\u0010\t\u001a\u0002H\u0001H\u0086\u0002\u00a2\u0006\u0002\u0010\n\"\u001b\u0010\0\u001a\u0002H\u0001\"\u0004\b\0\u0010\u0001*\u0002H\u00018F\u00a2\u0006\u0006\u001a\u0004\b\u0002\u0010\u0003\"\u0015\u0010\0\u001a\u00020\u0004*\u00020\u00048F\u00a2\u0006\u0006\u001a\u0004\b\u0002\u0010\u0005\u00a8\u0006\u000b", d2 = {"exhaustive",
        "T", "getExhaustive", "(Ljava/lang/Object;)Ljava/lang/Object;", "", "(Ljava/lang/Void;)Ljava/lang/Void;",
        "plusAssign", "", "Lio/reactivex/subjects/Subject;", "value",
        "(Lio/reactivex/subjects/Subject;Ljava/lang/Object;)V", "commons_release"})
public final class SubjectExtensionsKt {
   public static final <T extends Object> T getExhaustive(T value) {
      return value;
   }

   public static final <T extends Object> void plusAssign(Subject<T> subject, T value) {
      subject.onNext(value);
   }
}
