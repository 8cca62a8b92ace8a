/*
 * Callers pass a monotonic time on each poll. Losing presence resets the clock, a warning waits
 * for eligible, and DISCONNECT is returned only once until reset.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.concurrent.TimeUnit;

/** State machine for a continuous play session: warns after LIMIT, then disconnects once GRACE has passed. */
final class PlaySessionClock {
	static final long LIMIT = TimeUnit.HOURS.toNanos(10);
	static final long GRACE = TimeUnit.MINUTES.toNanos(10);

	enum Action { NONE, WARN, DISCONNECT }

	private long started;
	private long warningAt;
	private boolean connected;
	private boolean warned;
	private boolean finished;

	/**
	 * eligible gates only the warning: once warned, DISCONNECT follows after GRACE whatever it is.
	 */
	Action update(long now, boolean present, boolean eligible) {
		if (!present) {
			reset();
			return Action.NONE;
		}
		if (!connected) {
			connected = true;
			started = now;
		}
		if (finished)
			return Action.NONE;
		if (!warned && eligible && now - started >= LIMIT) {
			warned = true;
			warningAt = now;
			return Action.WARN;
		}
		if (warned && now - warningAt >= GRACE) {
			finished = true;
			return Action.DISCONNECT;
		}
		return Action.NONE;
	}

	boolean warned() {
		return warned && !finished;
	}

	long remainingSeconds(long now) {
		// Adding one second minus 1 ns rounds up, so 1.2 s left reports 2; past GRACE the result
		// clamps to 0.
		return Math.max(0L, TimeUnit.NANOSECONDS.toSeconds(GRACE - (now - warningAt) + TimeUnit.SECONDS.toNanos(1) - 1L));
	}

	void reset() {
		started = warningAt = 0L;
		connected = warned = finished = false;
	}
}
