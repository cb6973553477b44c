/*
 * Buffers an input stream and, on each bulk read, feeds the byte count into a shared tachometer
 * and reports percentage, average rate and remaining time to a listener. Reports are throttled by
 * comparing the tachometer's last update time with the time of the previous report.
 */
package com.raltalor.purple.android.content.manager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MeteredInputStream extends BufferedInputStream
{
    public static final MeteredInputStream.Companion Companion = new MeteredInputStream.Companion();
    private final MeteredInputStream.Listener listener;
    private long lastReportTime;
    private final Tachometer tachometer;

    public MeteredInputStream(InputStream input, Tachometer tachometer, MeteredInputStream.Listener listener)
    {
        super(input);

        this.tachometer = tachometer;
        this.listener = listener;
        this.lastReportTime = System.currentTimeMillis();
    }

    /**
     * Only this overload is metered; the report runs on the reading thread while the stream's
     * monitor is held.
     */
    @Override public synchronized int read(byte[] b, int off, int len)
            throws IOException
    {
        int read = super.read(b, off, len);

        this.reportProgress(read);
        return read;
    }

    private final void reportProgress(int bytesRead)
    {
        // -1 marks the end of the stream
        int finished = bytesRead == -1 ? 1 : 0;

        if (finished == 0)
        {
            this.tachometer.update(bytesRead);
        }

        // report at most once per second, but always at the end of the stream
        if (this.tachometer.getLastUpdateTime() - this.lastReportTime > 1000L || finished != 0)
        {
            this.lastReportTime = this.tachometer.getLastUpdateTime();

            this.listener.onProgress(this.tachometer.getPercentageDone(), this.tachometer.getAverageRate(),
                    this.tachometer.getRemainingTime());
        }
    }

    public static
    interface Listener {
        public abstract void onProgress(int percentage, long bytesPerSecond, long remainingSeconds);
    }

    public static final class Companion
    {
        private Companion() {
            super();
        }
    }
}
