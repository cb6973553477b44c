package com.raltalor.purple.android.app.purple.buzz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.app.ads.buzz.BuzzManager;
import com.raltalor.purple.android.app.buzz.BuzzManagerAdapter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuzzLoaderTest {

    @Test
    public void withTheBuzzModuleTheKioskScreensShowAndHideItsOverlay() {
        BuzzManagerAdapter adapter = BuzzLoader.INSTANCE.getBuzzManager();
        assertTrue(adapter instanceof RealBuzzManagerAdapter);

        PublishSubject<AppLifecycleEvent> events = PublishSubject.create();
        adapter.init(RuntimeEnvironment.getApplication(), lifecycle(events));
        adapter.show();
        assertTrue(BuzzManager.INSTANCE.isBuzzVisible());

        adapter.hide();
        assertFalse(BuzzManager.INSTANCE.isBuzzVisible());
    }

    private static AppLifecycleService lifecycle(Observable<AppLifecycleEvent> events) {
        return () -> events;
    }
}
