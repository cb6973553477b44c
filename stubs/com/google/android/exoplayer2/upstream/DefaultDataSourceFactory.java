/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes data sources that read local files and app assets themselves and hand other uris (http, https) to the base
 * factory's sources, telling the listener about every transfer.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;

    private final TransferListener listener;

    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource();
    }

    private final class DefaultDataSource implements DataSource {

        private DataSource baseSource;

        private InputStream localStream;

        @Override
        public long open(Uri uri) throws IOException {
            if (listener != null) {
                listener.onTransferStart();
            }
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                String path = uri.getPath();
                if (path != null && path.startsWith("/android_asset/")) {
                    localStream = context.getAssets().open(path.substring("/android_asset/".length()));
                    return -1;
                }
                File file = new File(path);
                localStream = new FileInputStream(file);
                return file.length();
            } else if ("asset".equals(scheme)) {
                localStream = context.getAssets().open(uri.getPath().replaceFirst("^/", ""));
                return -1;
            }
            baseSource = baseDataSourceFactory.createDataSource();
            return baseSource.open(uri);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int read = localStream != null ? localStream.read(buffer, offset, length)
                    : baseSource.read(buffer, offset, length);
            if (read > 0 && listener != null) {
                listener.onBytesTransferred(read);
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            try {
                if (localStream != null) {
                    localStream.close();
                } else if (baseSource != null) {
                    baseSource.close();
                }
            } finally {
                localStream = null;
                baseSource = null;
                if (listener != null) {
                    listener.onTransferEnd();
                }
            }
        }
    }
}
