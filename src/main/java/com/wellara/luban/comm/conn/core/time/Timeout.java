/*
 * Schedules one task to run after a fixed time on an executor.
 */
package com.wellara.luban.comm.conn.core.time;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timeout {
	private final ScheduledExecutorService executorService;
	private final int time;
	private final TimeUnit unit;
	private ScheduledFuture timeoutFuture;

	public Timeout(ScheduledExecutorService executorService, int time,
			TimeUnit unit) {
		this.executorService = executorService;
		this.time = time;
		this.unit = unit;
	}

	public synchronized void startCheck(Runnable runnable) {
		// An earlier task that is still pending is handed to ConnUtils.cancelFuture first, so a
		// restart replaces the old check.
		if (timeoutFuture != null && !timeoutFuture.isDone()) {
			ConnUtils.cancelFuture(timeoutFuture);
		}
		timeoutFuture = executorService.schedule(runnable, time, unit);
	}

	public synchronized void cancel() {
		ConnUtils.cancelFuture(timeoutFuture);
	}

	public long getTimeoutInMills() {
		// Converts the configured time to milliseconds, for example 5 with SECONDS gives 5000.
		return unit.toMillis(time);
	}
}
