package com.raltalor.purple.storytellingengine.android.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {

    @Test
    public void parsesTheHexFormsOfPageDocumentsWithAlphaLast() {
        assertEquals(Color.rgb(0xff, 0x00, 0x80), ColorParser.parseColor("#FF0080"));
        assertEquals(Color.argb(0x40, 0x11, 0x22, 0x33), ColorParser.parse("#11223340"));
        assertEquals(Color.rgb(0xaa, 0xbb, 0xcc), ColorParser.parse("#abc"));
        assertEquals(Color.argb(0x88, 0xaa, 0xbb, 0xcc), ColorParser.parse("#abc8"));
    }

    @Test
    public void parsesCssFunctionsAndNames() {
        assertEquals(Color.rgb(10, 20, 30), ColorParser.parse("rgb(10, 20, 30)"));
        assertEquals(Color.argb(128, 10, 20, 30), ColorParser.parse("rgba(10,20,30,0.5)"));
        assertEquals(Color.argb(255, 10, 20, 30), ColorParser.parse("rgba(10,20,30,1)"));
        assertEquals(Color.argb(200, 10, 20, 30), ColorParser.parse("rgba(10,20,30,200)"));
        assertEquals(Color.RED, ColorParser.parse("red"));
        assertEquals(Color.BLUE, ColorParser.parse(" Blue "));
    }

    @Test
    public void unreadableColoursAreTransparent() {
        assertEquals(Color.TRANSPARENT, ColorParser.parse(null));
        assertEquals(Color.TRANSPARENT, ColorParser.parse(""));
        assertEquals(Color.TRANSPARENT, ColorParser.parse("#12345"));
        assertEquals(Color.TRANSPARENT, ColorParser.parseColor("not-a-colour"));
    }
}
