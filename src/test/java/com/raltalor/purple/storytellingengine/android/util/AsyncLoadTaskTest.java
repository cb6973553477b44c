package com.raltalor.purple.storytellingengine.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoadTaskTest {

    private static final Executor DIRECT = Runnable::run;

    static class Load extends AsyncLoadTask<String, Void, String> {
        final List<String> events = new ArrayList<>();

        @Override
        protected String loadInBackground(String... names) throws Exception {
            if (names[0].isEmpty()) {
                throw new FileNotFoundException("no name");
            }
            return "loaded " + names[0];
        }

        @Override
        protected void onSuccess(String result) {
            events.add("success: " + result);
        }

        @Override
        protected void onFailure(Exception e) {
            events.add("failure: " + e.getMessage());
        }

        @Override
        protected void onFinished() {
            events.add("finished");
        }
    }

    @Test
    public void aLoadReportsItsResultOnTheMainThreadThenFinishes() {
        Load load = new Load();
        load.executeOnExecutor(DIRECT, "image.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success: loaded image.png", "finished"), load.events);
    }

    @Test
    public void aFailingLoadReportsTheErrorThenFinishes() {
        Load load = new Load();
        load.executeOnExecutor(DIRECT, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure: no name", "finished"), load.events);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void effectSizesAreScaledByTheScreenDensity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(8f, DensityUtils.toPixels(context, 4f), 0.001f);
        assertEquals(4f, DensityUtils.toDp(context, 8f), 0.001f);
    }

    @Test
    public void remoteContentWaitsForANetwork() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtils.isOnline(context));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isOnline(context));
    }
}
