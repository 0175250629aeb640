package com.wellara.luban.comm.conn.extend.send;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A send that can be called off; the action runs once, on the first cancel.
 */
public class Cancellable {

    static final Cancellable empty = new Cancellable();

    private final AtomicBoolean canceled = new AtomicBoolean(false);
    private final Runnable action;

    public Cancellable() {
        this(null);
    }

    private Cancellable(Runnable action) {
        this.action = action;
    }

    static Cancellable of(Runnable action) {
        return new Cancellable(action);
    }

    public void cancel() {
        if (canceled.compareAndSet(false, true) && action != null) {
            action.run();
        }
    }

    public boolean isCanceled() {
        return canceled.get();
    }
}
