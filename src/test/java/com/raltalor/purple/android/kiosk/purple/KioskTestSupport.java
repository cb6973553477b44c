package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import io.reactivex.Completable;
import io.reactivex.Observable;

import org.robolectric.shadows.ShadowLooper;

/** What the kiosk tests share: waiting on the main looper, and collaborators they don't exercise. */
public final class KioskTestSupport {

    private KioskTestSupport() {
    }

    public interface Condition {
        boolean met();
    }

    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("timed out", condition.met());
    }

    /** A stand-in for a collaborator this test doesn't exercise: completables complete, the rest answers defaults. */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == Completable.class) {
                return Completable.complete();
            } else if (result == Observable.class) {
                return Observable.never();
            } else if (result == boolean.class) {
                return false;
            } else if (result == int.class) {
                return 0;
            } else if (result == long.class) {
                return 0L;
            }
            return null;
        });
    }
}
