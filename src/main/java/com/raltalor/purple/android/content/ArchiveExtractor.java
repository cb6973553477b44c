package com.raltalor.purple.android.content;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Post-processes a download by extracting each ZIP archive in the package folder into that folder and deleting the
 * archive. Entries that would land outside the folder are refused.
 */
public final class ArchiveExtractor implements DownloadPostProcessor {

    @Override
    public void postProcess(ContentPackage contentPackage, File contentPackageFolder, DownloadListener downloadListener)
            throws DownloadException {
        File[] archives = contentPackageFolder.listFiles((dir, name) -> name.toLowerCase(java.util.Locale.ENGLISH).endsWith(".zip"));
        if (archives == null || archives.length == 0) {
            return;
        }
        long total = 0;
        for (File archive : archives) {
            total += archive.length();
        }
        long done = 0;
        long start = System.currentTimeMillis();
        for (File archive : archives) {
            extract(archive, contentPackageFolder);
            done += archive.length();
            long elapsed = Math.max(System.currentTimeMillis() - start, 1);
            long rate = done * 1000L / elapsed;
            downloadListener.onPostProcessProgress(contentPackage, (int) (done * 100 / Math.max(total, 1)), rate,
                    rate > 0 ? (total - done) / rate : -1L);
            if (!archive.delete()) {
                throw new DownloadException("Cannot delete extracted archive " + archive.getName());
            }
        }
    }

    private static void extract(File archive, File folder) throws DownloadException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            String root = folder.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new DownloadException("Archive entry outside the package folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out, buffer);
                }
            }
        } catch (IOException e) {
            throw new DownloadException("Cannot extract " + archive.getName(), e);
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
