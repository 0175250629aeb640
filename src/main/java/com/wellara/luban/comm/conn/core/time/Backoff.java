package com.wellara.luban.comm.conn.core.time;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Grows a retry delay and runs an action at most once per current delay. Extra requests inside the
 * window fold into one scheduled retry.
 */
public class Backoff {
	private final int startDelayInMills;
	private final float multiplier;
	private final int maxDelayInMills;
	private int curDelayInMills = -1;
	private volatile long lastDoActionTime;
	private ScheduledFuture retryFuture;

	public Backoff(int startDelayInMills, float multiplier, int maxDelayInMills) {
		this.startDelayInMills = startDelayInMills;
		this.multiplier = multiplier;
		this.maxDelayInMills = maxDelayInMills;
	}

	/**
	 * Example: start 1000, multiplier 2, max 8000 gives 1000, 2000, 4000, 8000, 8000. A delay of
	 * zero or less restarts from the start value.
	 */
	public synchronized void computeNext() {
		if (curDelayInMills <= 0) {
			curDelayInMills = startDelayInMills;
		} else {
			curDelayInMills = Math.min((int) (curDelayInMills * multiplier),
					maxDelayInMills);
		}
	}

	public synchronized int getCurDelay() {
		if (curDelayInMills <= 0) {
			curDelayInMills = startDelayInMills;
			return curDelayInMills;
		} else {
			return curDelayInMills;
		}
	}

	public synchronized void reset() {
		curDelayInMills = -1;
		cancelRetry();
	}

	public void retry(
			ScheduledExecutorService service, Runnable runnable) {
		final long interval;
		final boolean due;
		// Runs only once the current delay has passed since the last run. computeNext then grows
		// the delay for the following attempt. The check and the mark are one step, so of two
		// threads arriving together only one runs.
		synchronized (this) {
			interval = ConnUtils.nowInMills() - lastDoActionTime;
			due = interval >= getCurDelay();
			if (due) {
				lastDoActionTime = ConnUtils.nowInMills();
			}
		}
		if (due) {
			runnable.run();
			computeNext();
		} else {
			// Waits only the remainder; delay 4000 with 1500 elapsed schedules 2500 ms.
			long delay = getCurDelay() - interval;
			// 忽略重试请求
			synchronized (this) {
				// A pending retry absorbs this request, so at most one is scheduled.
				if (retryFuture != null && !retryFuture.isDone()) {
					return;
				}
				retryFuture = service.schedule(() -> {
					// Re-enters retry so the elapsed time is checked again against a delay that
					// reset may have changed. The running retry is no longer pending, so a clock
					// that still shows too little elapsed schedules the rest instead of dropping it.
					synchronized (this) {
						retryFuture = null;
					}
					retry(service, runnable);
				}, delay, TimeUnit.MILLISECONDS);
			}
		}
	}

	public synchronized void cancelRetry() {
		ConnUtils.cancelFuture(retryFuture);
	}
}
