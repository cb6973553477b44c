package com.raltalor.purple.android.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.ActionBarDelegateTest;
import com.raltalor.purple.android.app.TransitionType;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The kiosk application keeps the stack of the app's activities and opens content and screens in the one in
 * front; its event bus hands the kiosk's events to the subscribers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskApplicationTest {

    private Application application;

    private TestKioskApplication kiosk;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        kiosk = new TestKioskApplication(application);
        kiosk.setActivityClass(PlainActivity.class);
    }

    @Test
    public void contentOpensInTheToolbarActivityInFront() {
        ActionBarDelegateTest.HostActivity host = startHost();

        Bundle args = new Bundle();
        assertTrue(kiosk.openContent("pub/issue-1", args, TransitionType.FADE));

        assertTrue(host.toString(), hostCalls(host).contains("open [pub/issue-1] FADE"));
    }

    @Test
    public void contentOpensThroughTheToolbarActivityBelowAScreenWithoutToolbarAndNotWithoutOne() {
        Robolectric.buildActivity(PlainActivity.class).create().start().resume();
        assertFalse(kiosk.openContent("pub/issue-0", new Bundle(), TransitionType.NONE));

        ActionBarDelegateTest.HostActivity host = startHost();
        Robolectric.buildActivity(PlainActivity.class).create().start().resume();   // the issue preview, say
        assertTrue(kiosk.openContent("pub/issue-1", new Bundle(), TransitionType.NONE));
        assertTrue(hostCalls(host).contains("open [pub/issue-1] NONE"));
    }

    @Test
    public void aPausedActivityIsNoLongerInFront() {
        ActionBarDelegateTest.HostActivity host = startHost();
        ActivityController<PlainActivity> plain = Robolectric.buildActivity(PlainActivity.class).create().start()
                .resume();
        plain.pause();

        assertTrue(kiosk.openContent("pub/issue-2", new Bundle(), TransitionType.NONE));
        assertTrue(hostCalls(host).contains("open [pub/issue-2] NONE"));
    }

    @Test
    public void aScreenOutsideAKioskActivityStartsTheKioskActivityWithIt() {
        ActivityController<PlainActivity> plain = Robolectric.buildActivity(PlainActivity.class).create().start()
                .resume();
        Fragment screen = new Fragment();
        Bundle args = new Bundle();
        args.putString("issueId", "issue-1");
        screen.setArguments(args);

        kiosk.openFragment(screen);

        Intent started = shadowOf(plain.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PlainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Fragment.class.getName(), started.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME"));
        assertEquals("issue-1", started.getBundleExtra("EXTRA_TARGET_FRAGMENT_ARGS").getString("issueId"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void eventsPostedFromAnyThreadReachTheSubscribersOnTheMainThread() throws Exception {
        KioskEventBus bus = kiosk.getKiosk();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);

        Thread worker = new Thread(() -> {
            bus.post("issue downloaded");
            bus.track("KIOSK_SELECTED_CATEGORY", "news");
            bus.setProperty("HAS_ACTIVE_SUBSCRIPTION", true);
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("issue downloaded"), subscriber.events);
        assertEquals("news", subscriber.attributes.get(0).getValue());
        assertTrue(subscriber.properties.get(0).getValue());
        assertTrue(subscriber.onMainThread);

        bus.unregister(subscriber);
        bus.post("issue deleted");
        assertEquals(1, subscriber.events.size());
    }

    private ActionBarDelegateTest.HostActivity startHost() {
        ActivityController<ActionBarDelegateTest.HostActivity> controller =
                Robolectric.buildActivity(ActionBarDelegateTest.HostActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.create().start().resume().get();
    }

    private static String hostCalls(ActionBarDelegateTest.HostActivity host) {
        return ActionBarDelegateTest.callsOf(host);
    }

    public static class PlainActivity extends Activity {
    }

    public static class Subscriber {

        final List<String> events = new ArrayList<>();

        final List<KioskEventBus.Attribute> attributes = new ArrayList<>();

        final List<KioskEventBus.Property> properties = new ArrayList<>();

        boolean onMainThread = true;

        @Subscribe
        public void onEvent(String event) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Subscribe
        public void onAttribute(KioskEventBus.Attribute attribute) {
            attributes.add(attribute);
        }

        @Subscribe
        public void onProperty(KioskEventBus.Property property) {
            properties.add(property);
        }
    }

    private static final class TestKioskApplication extends KioskApplication {

        TestKioskApplication(Application application) {
            super(application);
        }

        @Override
        public com.raltalor.purple.android.kiosk.entitlement.EntitlementManager getEntitlementManager() {
            return null;
        }

        @Override
        public StoreManager getStore() {
            return null;
        }

        @Override
        public Class<? extends KioskFragment> getKioskActivityClass() {
            return null;
        }

        @Override
        public KioskManager getKioskManager() {
            return null;
        }

        @Override
        public IssueStorage getStorage() {
            return null;
        }

        @Override
        public DownloadState getKioskSettings() {
            return null;
        }

        @Override
        public void initKiosk() {
        }

        @Override
        public String getAppId() {
            return "test-app";
        }

        @Override
        public Map<String, String> getProperties() {
            return Collections.emptyMap();
        }

        @Override
        public Collection<de.psdev.licensesdialog.model.Notice> getNotices() {
            return Collections.emptyList();
        }
    }
}
