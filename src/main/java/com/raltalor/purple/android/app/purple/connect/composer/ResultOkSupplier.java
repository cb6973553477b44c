/*
 * Zero-argument function that always returns the constant string RESULT_OK. It holds no state, so
 * one shared INSTANCE serves every caller.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

final class ResultOkSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final ResultOkSupplier INSTANCE = new ResultOkSupplier();

    @Override
    public Object invoke() {
        return getResultOk();
    }

    ResultOkSupplier() {
        super(0);
    }

    public final String getResultOk() {
        return "RESULT_OK";
    }
}
