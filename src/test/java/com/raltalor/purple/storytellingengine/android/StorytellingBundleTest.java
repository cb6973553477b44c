package com.raltalor.purple.storytellingengine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorytellingBundleTest {

    @Test
    public void widgetStatesSurviveTheHostsInstanceState() {
        // the stage keeps its values under its widget id, the way StageController.onPrepare writes them
        StorytellingBundle stage = new StorytellingBundle();
        stage.putString("currentScene", "scene-2");
        stage.putFloat("customScale", 1.5f);
        stage.putLong("pagingCol", 3L);
        StorytellingBundle popup = new StorytellingBundle();
        popup.putBoolean("VISIBLE", true);
        stage.putBundle("popup-1", popup);
        StorytellingBundle engineState = new StorytellingBundle();
        engineState.putBundle("stage-1", stage);

        Bundle outState = new Bundle();
        outState.putParcelable("STATE_ENGINE", engineState);
        Parcel parcel = Parcel.obtain();
        outState.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);
        restoredState.setClassLoader(StorytellingBundle.class.getClassLoader());
        parcel.recycle();

        StorytellingBundle restored = restoredState.getParcelable("STATE_ENGINE");
        StorytellingBundle restoredStage = restored.getBundle("stage-1");
        assertEquals("scene-2", restoredStage.getString("currentScene", null));
        assertEquals(1.5f, restoredStage.getFloat("customScale", 1f), 0f);
        assertEquals(3L, restoredStage.getLong("pagingCol", 0L));
        assertTrue(restoredStage.getBundle("popup-1").getBoolean("VISIBLE", false));
    }

    @Test
    public void missingValuesGiveTheDefaults() {
        StorytellingBundle bundle = new StorytellingBundle();
        assertTrue(bundle.isEmpty());
        assertNull(bundle.getBundle("stage-1"));
        assertEquals(1.0f, bundle.getFloat("customScale", 1.0f), 0f);
        assertEquals(0L, bundle.getLong("pagingRow", 0L));
        assertFalse(bundle.getBoolean("VISIBLE", false));
        assertNull(bundle.getString("currentScene", null));
        bundle.putString("currentScene", "s");
        assertFalse(bundle.isEmpty());
    }
}
