/*
 * Adapts a Kotlin Function1 to an RxJava Consumer: accept passes each item to the callback and
 * drops whatever it returns.
 */
package com.raltalor.purple.android.app.audio;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

public final class FunctionConsumer<T> implements Consumer<T> {
    private final Function1<? super T, ?> callback;

    public FunctionConsumer(Function1<? super T, ?> callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(T t) {
        this.callback.invoke(t);
    }
}
