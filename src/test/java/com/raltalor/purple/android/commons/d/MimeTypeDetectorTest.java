package com.raltalor.purple.android.commons.d;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimeTypeDetectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, byte[] content) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void detectsTheTypeFromTheNameAndTheContent() throws IOException {
        assertEquals("application/xml",
                MimeTypeDetector.INSTANCE.detect(write("pages.xml", "<?xml version=\"1.0\"?><beans/>".getBytes(StandardCharsets.UTF_8))));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0x0d, 'I', 'H', 'D', 'R'};
        assertEquals("image/png", MimeTypeDetector.INSTANCE.detect(write("cover", png)));
    }
}
