package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailtoParserTest {

    @Test
    public void splitsRecipientAndDecodesTheHeaders() {
        MailtoParser parser = new MailtoParser(
                Uri.parse("mailto:desk@example.org?cc=a%40example.org&subject=Hello%20there&body=Line%201%0ALine%202"));

        assertEquals("desk@example.org", parser.to());
        assertEquals("a@example.org", parser.cc());
        assertEquals("Hello there", parser.subject());
        assertEquals("Line 1\nLine 2", parser.body());
        assertNull(parser.bcc());
    }

    @Test
    public void aPlainAddressHasNoHeaders() {
        MailtoParser parser = new MailtoParser(Uri.parse("mailto:desk@example.org"));

        assertEquals("desk@example.org", parser.to());
        assertNull(parser.subject());
    }
}
