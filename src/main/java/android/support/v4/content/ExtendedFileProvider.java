package android.support.v4.content;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.apache.tika.Tika;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's file provider ({@code <package>.contentprovider}): the support library's {@link FileProvider}, which shares
 * the app's files with other apps (downloads of the in-app browser, files opened from an issue), extended to give the
 * files a type the platform's extension table doesn't know: such a file's type is detected from its content, so the
 * receiving app sees e.g. {@code application/pdf} instead of {@code application/octet-stream}.
 */
public class ExtendedFileProvider extends FileProvider {

    private static final String UNKNOWN_TYPE = "application/octet-stream";

    @Override
    public String getType(Uri uri) {
        String type = super.getType(uri);
        if (!UNKNOWN_TYPE.equals(type)) {
            return type;
        }
        try (ParcelFileDescriptor descriptor = openFile(uri, "r");
             InputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
            return new Tika().detect(stream, uri.getLastPathSegment());
        } catch (IOException | RuntimeException e) {
            return type;
        }
    }
}
