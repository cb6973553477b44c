/*
 * Measures labeled steps and logs their durations, or does nothing when disabled. create chooses
 * the variant. Callers call lap after each step, then report once at the end. The logging variant
 * keeps parallel timestamp and label lists that grow together.
 */
package com.raltalor.purple.android.commons.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

public abstract class Stopwatch {

	public abstract Stopwatch lap(String label);

	public abstract void report();

	public static Stopwatch create(Logger logger, String tag, boolean enabled) {
		Stopwatch instance = enabled ? new LoggingStopwatch(logger, tag) : new NoOpStopwatch();
		return instance;
	}

	private static class NoOpStopwatch extends Stopwatch {

		@Override
		public Stopwatch lap(String label) {
			return null;
		}

		@Override
		public void report() {
			// no op
		}
	}

	private static class LoggingStopwatch extends Stopwatch {

		private final Logger logger;

		private List<Long> timestamps;

		private List<String> labels;

		private String name;

		private LoggingStopwatch(Logger logger, String tag) {
			this.logger = logger;
			start(tag);
		}

		public Stopwatch start(String tag) {
			this.name = tag;
			return reset();
		}

		public Stopwatch reset() {
			if (timestamps == null) {
				timestamps = new ArrayList<Long>();
				labels = new ArrayList<String>();
			} else {
				timestamps.clear();
				labels.clear();
			}
			// Records the start time with a null label, so index 0 of both lists is the reference
			// point that report measures from.
			return lap(null);
		}

		@Override
		public Stopwatch lap(String label) {
			final long now = System.nanoTime();
			timestamps.add(now);
			labels.add(label);
			return this;
		}

		@Override
		public void report() {
			// record a lap on the way out to give accurate end measurement
			lap(null);

			// log output
			logger.debug("{} begin", name);
			long begin = timestamps.get(0);
			// Stops before the closing lap that report just added. For example, laps a and b give
			// timestamps [t0, ta, tb, tend], so it logs ta-t0 for a and tb-ta for b.
			for (int i = 1; i < timestamps.size() - 1; i++) {
				long lap = timestamps.get(i);
				String label = labels.get(i);
				long delta = lap - timestamps.get(i - 1);
				logger.debug("{} \t{}, {}", name, formatDuration(delta), label);
			}
			long end = timestamps.get(timestamps.size() - 1);
			logger.debug("{} end, {}", name, formatDuration(end - begin));
		}

		protected static String formatDuration(long nanos) {
			String val;
			// The comparisons are strict: 1500000 ns prints as 1.50 ms, but exactly 1000000 ns
			// stays in the microsecond branch as 1000.00 µs.
			if (nanos > 1000000000) {
				val = String.format(Locale.US, "%.2f s", nanos / 1000000000D);
			} else if (nanos > 1000000) {
				val = String.format(Locale.US, "%.2f ms", nanos / 1000000D);
			} else if (nanos > 1000) {
				val = String.format(Locale.US, "%.2f \u00b5s", nanos / 1000D);
			} else {
				val = String.format(Locale.US, "%d ns", nanos);
			}
			return val;
		}
	}
}
