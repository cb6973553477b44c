/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Makes data sources that GET a uri with OkHttp, sending the user agent. */
public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final Call.Factory callFactory;

    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource();
    }

    private final class OkHttpDataSource implements DataSource {

        private Response response;

        private InputStream stream;

        @Override
        public long open(Uri uri) throws IOException {
            Request request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build();
            response = callFactory.newCall(request).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                response.close();
                response = null;
                throw new IOException("Response code: " + code + " for " + uri);
            }
            ResponseBody body = response.body();
            stream = body.byteStream();
            return body.contentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return stream.read(buffer, offset, length);
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                stream = null;
            }
        }
    }
}
