package com.raltalor.purple.android.kiosk.purple;

/**
 * Empty function passed when creating the logger.
 */
final class NoOpAction extends kotlin.c.b.k implements kotlin.c.a.a_2 {
    public static final NoOpAction INSTANCE;

    public final void run() {
    }

    static {
        NoOpAction noOpAction;
        INSTANCE = noOpAction = new NoOpAction();
    }

    NoOpAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        run();
        return kotlin.x.a;
    }
}
