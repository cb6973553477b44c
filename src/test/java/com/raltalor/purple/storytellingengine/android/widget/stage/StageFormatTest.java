package com.raltalor.purple.storytellingengine.android.widget.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.storytellingengine.android.widget.AppVersion;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.ColorFadeOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.FadeOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.SlideOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StageFormatTest {

    @Test
    public void documentVersionsCompareByNumberPartByPart() {
        AppVersion version = new AppVersion();
        // a document without a version is of the oldest format
        version.setVersion(null);
        assertTrue(version.compareVersion("1.2.0") < 0);

        version.setVersion("1.3.0");
        assertEquals(0, version.compareVersion("1.3"));
        assertTrue(version.compareVersion("1.2.0") > 0);
        version.setVersion("1.10.0");
        assertTrue(version.compareVersion("1.9.2") > 0);
        version.setVersion("1.3.0-beta");
        assertEquals(0, version.compareVersion("1.3.0"));
    }

    @Test
    public void aTransitionWithoutDurationIsACut() {
        SlideOptions slide = new SlideOptions();
        assertFalse(slide.isEnabled());
        slide.setDuration(0.4f);
        assertTrue(slide.isEnabled());

        FadeOptions fade = new FadeOptions();
        fade.setMiddleKey(3f);
        assertEquals(1f, fade.getMiddleKey(), 0f);

        // a colour fade only pausing on its colour still plays
        ColorFadeOptions colorFade = new ColorFadeOptions();
        colorFade.setColor("#000000");
        assertFalse(colorFade.isEnabled());
        colorFade.setPause(1f);
        assertTrue(colorFade.isEnabled());
    }
}
