package com.raltalor.purple.android.app.purple.connect.composer;

/**
 * Adapts a Kotlin one-argument function into an RxJava Consumer, passing each value to it and
 * discarding its return value.
 */
final class FunctionConsumer implements io.reactivex.functions.Consumer {
    private final kotlin.jvm.functions.Function1 action;

    FunctionConsumer(kotlin.jvm.functions.Function1 action) {
        this.action = action;
    }

    @Override
    public final void accept(Object o) {
        action.invoke(o);
    }
}
