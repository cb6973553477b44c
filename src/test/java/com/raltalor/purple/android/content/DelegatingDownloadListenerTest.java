package com.raltalor.purple.android.content;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DelegatingDownloadListenerTest {

    private static class RecordingListener implements DownloadListener, DelegatingDownloadListener.StateListener {
        final String name;
        final List<String> calls;

        RecordingListener(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        private void record(String call) {
            calls.add(name + ":" + call);
        }

        @Override public void onFallbackStateChanged(boolean fallbackActive) { record("fallback " + fallbackActive); }
        @Override public void onDownloadQueued(ContentPackage contentPackage) { record("queued " + contentPackage.getId()); }
        @Override public void onDownloadStarted(ContentPackage contentPackage) { record("started"); }
        @Override public void onDownloadProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds) {
            record("progress " + percentage + " " + bytesPerSecond + " " + remainingSeconds);
        }
        @Override public void onDownloadSuccess(ContentPackage contentPackage) { record("success"); }
        @Override public void onPostProcessProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds) {
            record("post-progress " + percentage);
        }
        @Override public void onDownloadPostProcess(ContentPackage contentPackage) { record("post-process"); }
        @Override public void onDownloadFailed(ContentPackage contentPackage, Exception e) { record("failed " + e.getMessage()); }
        @Override public void onPreDownloadCancelled(ContentPackage contentPackage) { record("pre-cancel"); }
        @Override public void onPostDownloadCancelled(ContentPackage contentPackage, int percentage) { record("post-cancel " + percentage); }
    }

    private final ContentPackage issue = ContentPackage.builder().id("https://example.invalid/issue/1").version(3)
            .addFile(ContentFile.builder().id("pages").url("https://example.invalid/pages.zip").size(10).checksum("x").build())
            .build();

    @Test
    public void eventsGoToTheAddedListenersAndToTheFallbackOnlyWhileThereAreNone() {
        List<String> calls = new ArrayList<>();
        RecordingListener fallback = new RecordingListener("fallback", calls);
        RecordingListener first = new RecordingListener("first", calls);
        RecordingListener second = new RecordingListener("second", calls);
        DelegatingDownloadListener delegating = new DelegatingDownloadListener(fallback);

        delegating.onDownloadQueued(issue);
        delegating.addListener(first);
        delegating.addListener(second);
        delegating.onDownloadProgress(issue, 40, 1000L, 6L);
        delegating.removeListener(first);
        delegating.onDownloadFailed(issue, new IOException("gone"));
        delegating.removeListener(first);
        delegating.removeListener(second);
        delegating.onPostDownloadCancelled(issue, 40);

        List<String> expected = new ArrayList<>();
        expected.add("fallback:queued https://example.invalid/issue/1");
        expected.add("fallback:fallback false");
        int firstIndex = calls.indexOf("first:progress 40 1000 6");
        assertEquals(true, firstIndex > 0);
        assertEquals(true, calls.contains("second:progress 40 1000 6"));
        assertEquals(expected, calls.subList(0, 2));
        assertEquals("second:failed gone", calls.get(4));
        assertEquals("fallback:fallback true", calls.get(5));
        assertEquals("fallback:post-cancel 40", calls.get(6));
        assertEquals(7, calls.size());
    }

    @Test
    public void withoutFallbackAndListenersEventsAreDropped() {
        new DelegatingDownloadListener(null).onDownloadSuccess(issue);
    }
}
