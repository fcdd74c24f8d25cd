/*
 * Runs conductors off the caller's thread on one of two executors. One is a cached pool whose
 * threads grow with demand and run tasks in parallel. The other is a single thread that runs
 * ADD_ONORDER tasks one at a time, in the order they were queued. The lazily created singleton
 * owns both, and their daemon threads do not keep the process alive.
 */
package com.lantalio.libtask;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the conductors handed to it on worker threads, so the caller's thread never waits.
 */
public class ChiefGuard {

    /**
     * volatile, so the double check in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile ChiefGuard instance;

    private final ExecutorService pool = Executors.newCachedThreadPool(new Workers("chief_guard"));
    private final ExecutorService ordered = Executors.newSingleThreadExecutor(new Workers("chief_guard_ordered"));

    public static ChiefGuard getInstance() {
        if (instance == null) {
            synchronized (ChiefGuard.class) {
                if (instance == null) {
                    instance = new ChiefGuard();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the conductor. Features may be null or hold nulls.
     */
    public void addTask(Context context, final AbsConductor conductor, Ticket.RequestFeature... features) {
        Ticket ticket = new Ticket(features);
        // Only a ticket with ADD_ONORDER goes to the ordered executor: two such tasks queued back
        // to back run one after the other, while plain tasks may overlap.
        ExecutorService executor = ticket.has(Ticket.RequestFeature.ADD_ONORDER) ? ordered : pool;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                conductor.execute();
            }
        });
    }

    private static class Workers implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        Workers(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered per factory (chief_guard_1, chief_guard_2 and so on), which
            // tells them apart in traces. Being daemons, they do not hold up exit.
            Thread thread = new Thread(r, name + "_" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
