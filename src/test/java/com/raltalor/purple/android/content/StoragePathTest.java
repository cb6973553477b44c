package com.raltalor.purple.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoragePathTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachPackageVersionHasItsOwnFolderAndTheUsedSpaceCountsAllFiles() throws IOException {
        StoragePath path = new StoragePath(folder.getRoot(), StoragePath.Type.INTERNAL);
        ContentPackage v1 = ContentPackage.builder().id("https://example.invalid/issues/7?x=1").version(1).build();
        ContentPackage v2 = ContentPackage.builder().id("https://example.invalid/issues/7?x=1").version(2).build();

        File dir1 = path.getContentPackageDirectory(v1);
        File dir2 = path.getContentPackageDirectory(v2);
        assertEquals(dir1.getParentFile(), dir2.getParentFile());
        assertNotEquals(dir1, dir2);
        assertEquals(folder.getRoot(), dir1.getParentFile().getParentFile());

        assertEquals(0, path.getUsedSpace());
        assertEquals(true, new File(dir1, "img").mkdirs());
        write(new File(dir1, "pages.xml"), 100);
        write(new File(new File(dir1, "img"), "a.png"), 23);
        assertEquals(123, path.getUsedSpace());
    }

    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
