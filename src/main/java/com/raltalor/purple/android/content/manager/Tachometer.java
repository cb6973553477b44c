/*
 * Tracks progress of a transfer of known size: update adds read bytes and stamps the time, skip
 * adds bytes that count toward progress but not toward the rate, and the getters derive rate,
 * remaining time and percentage from those counters.
 */
package com.raltalor.purple.android.content.manager;

public final class Tachometer
{
    private static final int MILLIS_PER_SECOND = 1000;
    public static final Companion Companion = new Companion();
    private long lastUpdateTime;
    private final long startTime;
    private long skippedBytes;
    private long readBytes;
    private final long totalBytes;

    public Tachometer(long totalBytes)
    {
        this.totalBytes = totalBytes;
        this.startTime = System.currentTimeMillis();
        this.lastUpdateTime = this.startTime;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final long getAverageRate()
    {
        long elapsed = System.currentTimeMillis() - this.startTime;

        // Bytes per second since start: 5000 bytes over 2000 ms gives 5000*1000/2000 = 2500; zero
        // elapsed time returns 0.
        return elapsed > 0L ? this.readBytes * Tachometer.MILLIS_PER_SECOND / elapsed
            : 0L;
    }

    public final long getRemainingTime()
    {
        // Skipped bytes count as done: with total 10000, 5000 read and 2500 bytes per second, this
        // gives 2 seconds, truncated by integer division.
        long remainingBytes = this.totalBytes - this.readBytes - this.skippedBytes;
        long averageRate = this.getAverageRate();

        // -1 when no rate is known yet
        return averageRate > 0L ? remainingBytes / averageRate : -1L;
    }

    public final int getPercentageDone() {
        // totalBytes must be non-zero, or this division throws ArithmeticException.
        return (int)((this.readBytes + this.skippedBytes) * 100L / this.totalBytes);
    }

    public final void update(long newBytes)
    {
        if (newBytes > 0L)
        {
            this.readBytes += newBytes;
        }

        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final void skip(long skippedBytes) {
        this.skippedBytes += skippedBytes;
    }

    public static final class Companion
    {
        private Companion() {}
    }
}
