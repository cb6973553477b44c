/*
 * Adapts a Kotlin one-argument function to the RxJava Function interface: apply() passes its value
 * to invoke() and returns that result unchanged.
 */
package com.raltalor.purple.android.app.purple.feedback;

import io.reactivex.functions.Function;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;

@Metadata(mv = {1, 1, 13}) final class FunctionAdapter implements Function {

    private final Function1 function;

    FunctionAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object value) {
        return function.invoke(value);
    }
}
