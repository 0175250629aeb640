/*
 * Holds process-wide executors created lazily behind a Supplier, so no thread starts until get is
 * first called.
 */
package com.quavatro.ingkee.base.utils.concurrent;

import com.quavatro.ingkee.base.utils.guava.Supplier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared thread pools, each made on first use. */
public final class ThreadPools {

    /** For blocking work such as network and file I/O. */
    public static final Supplier<ExecutorService> IO_THREAD_POOL = new Supplier<ExecutorService>() {
        // Volatile so the double-checked locking in get hands other threads a fully built pool.
        private volatile ExecutorService pool;

        @Override
        public ExecutorService get() {
            if (pool == null) {
                synchronized (this) {
                    // Checked again under the lock because another thread may have built the pool
                    // while this one waited; without it two pools could be made.
                    if (pool == null) {
                        pool = Executors.newCachedThreadPool(runnable -> {
                            Thread thread = new Thread(runnable, "ik-io");
                            // Daemon threads named ik-io do not keep the JVM alive; the cached
                            // pool grows with demand and reuses idle threads.
                            thread.setDaemon(true);
                            return thread;
                        });
                    }
                }
            }
            return pool;
        }
    };

    private ThreadPools() {
    }
}
