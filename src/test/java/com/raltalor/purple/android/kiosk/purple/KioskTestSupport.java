package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltalor.purple.android.commons.g.Presenter;
import com.raltalor.purple.android.commons.g.PresenterRegistry;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;

import org.robolectric.shadows.ShadowLooper;

/** What the kiosk tests share: waiting on the main looper, and collaborators they don't exercise. */
public final class KioskTestSupport {

    private KioskTestSupport() {
    }

    /** A kiosk screen that hosts the screen under test, with the test's kiosk component, and keeps its presenters. */
    public static class PresenterHostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent, PresenterRegistry {
        public static PurpleKioskContextActivityComponent component;

        private final Map<Long, Presenter<?>> presenters = new HashMap<>();
        private long nextIndex;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Presenter<?>> T getPresenter(long index) {
            return (T) presenters.get(index);
        }

        @Override
        public void putPresenter(long index, Presenter<?> presenter) {
            presenters.put(index, presenter);
        }

        @Override
        public long nextIndex() {
            return nextIndex++;
        }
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
