package com.raltalor.purple.storytellingengine.android.widget.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.storytellingengine.android.widget.AppVersion;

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
}
