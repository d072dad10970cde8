/*
 * Stand-in for the maker's Hysteresis (its utils bundle can't be had).
 */
package com.alrarix.tools.utils.concurrent;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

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

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("Hysteresis").setDaemon(true).build()); //$NON-NLS-1$

    public static class Builder {
        private final Runnable task;
        private long delay;
        private Executor executor = MoreExecutors.directExecutor();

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
        pending = TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                settings.executor.execute(settings.task);
            }
        }, settings.delay, TimeUnit.MILLISECONDS);
    }

    /** Drops a run that is waiting for its delay to pass. */
    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
