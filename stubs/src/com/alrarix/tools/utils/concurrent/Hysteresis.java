/*
 * Stand-in for the maker's Hysteresis (its utils bundle can't be had).
 */
package com.alrarix.tools.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once a delay has passed with no new {@link #post()}: each post starts the delay
 * again, and the task then runs on the given executor.
 */
public class Hysteresis {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Hysteresis"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });

    public static class Builder {
        private final Runnable task;
        private long delay;
        private Executor executor = Runnable::run;

        private Builder(Runnable task) {
            this.task = task;
        }

        public static Builder on(Runnable task) {
            return new Builder(task);
        }

        public Builder delayedBy(long milliseconds) {
            delay = milliseconds;
            return this;
        }

        public Builder executingWith(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Hysteresis build() {
            return new Hysteresis(this);
        }
    }

    private final Builder settings;
    private ScheduledFuture<?> pending;

    private Hysteresis(Builder settings) {
        this.settings = settings;
    }

    /** (Re)starts the delay. */
    public synchronized void post() {
        cancel();
        pending = TIMER.schedule(() -> settings.executor.execute(settings.task), settings.delay, TimeUnit.MILLISECONDS);
    }

    /** Drops a run that is waiting for its delay to pass. */
    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
