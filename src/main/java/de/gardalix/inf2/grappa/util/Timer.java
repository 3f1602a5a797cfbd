package de.gardalix.inf2.grappa.util;

/**
 * A stop watch that accumulates the time of several start/stop intervals until {@link #reset()}.
 * Starting a running timer or stopping a stopped one does nothing.
 */
public class Timer {
	private long total;
	private long startedAt = -1;

	public void start() {
		if (startedAt < 0)
			startedAt = System.nanoTime();
	}

	public void stop() {
		if (startedAt >= 0) {
			total += System.nanoTime() - startedAt;
			startedAt = -1;
		}
	}

	public void reset() {
		total = 0;
		startedAt = -1;
	}

	/** the elapsed time in nanoseconds, including a running interval */
	private long getNanos() {
		return total + (startedAt < 0 ? 0 : System.nanoTime() - startedAt);
	}

	@Override
	public String toString() {
		return String.format("%.3f ms", getNanos() / 1e6);
	}
}
