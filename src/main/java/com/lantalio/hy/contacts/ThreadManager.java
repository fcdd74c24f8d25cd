/*
 * Lazily created singleton that runs submitted tasks on a fixed pool of three threads and keeps
 * each Future so cancelAllTasks can interrupt them. The nested AsyncTask uses a three-permit
 * semaphore shared by all instances: run takes a permit and onTaskEnd returns it. The constructor
 * creates that semaphore, so getInstance must run before any AsyncTask does.
 */
package com.lantalio.hy.contacts;

import com.lantalio.tools.log.QLog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class ThreadManager {

    private static volatile ThreadManager singleInstance;
    private Deque<Future>                futures = new ArrayDeque<>();
    private ExecutorService workers;
    private static Semaphore tokens;
    static int WORKERS_COUNT = 3;


    private ThreadManager() {
        workers = Executors.newFixedThreadPool(WORKERS_COUNT);
        tokens = new Semaphore(WORKERS_COUNT);
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static ThreadManager getInstance() {
        if (ThreadManager.singleInstance == null) {
            synchronized (ThreadManager.class) {
                if (ThreadManager.singleInstance == null) {
                    ThreadManager.singleInstance = new ThreadManager();
                }
            }
        }
        return ThreadManager.singleInstance;
    }

    public Future addTask(Runnable task) {
        Future future = workers.submit(task);
        futures.add(future);
        return future;
    }

    public Future addTask(Callable callable) {
        Future future = workers.submit(callable);
        futures.add(future);
        return future;
    }

    /**
     * Pops and cancels each kept future with interruption; finished tasks are unaffected and the
     * deque ends empty.
     */
    public void cancelAllTasks() {
        while (futures != null && futures.size() > 0) {
            futures.pop().cancel(true);
            QLog.d(ThreadManager.class.getSimpleName(), "cancel task "+futures.toString());
        }
    }

    public static abstract class AsyncTask implements Runnable, SwitchController {

        @Override
        public void run() {
            onTaskStart();
        }

        @Override
        public final void onTaskStart() {
            try {
                // Blocks while all three permits are held; if interrupted, the exception is logged
                // and the task goes on without a permit.
                tokens.acquire();
            } catch (InterruptedException e) {
                QLog.e(e);
            }
        }

        @Override
        public final void onTaskEnd() {
            tokens.release();
        }
    }


    public static abstract class Task implements Runnable {

        @Override
        public abstract void run();

    }
    
    interface SwitchController {

        void onTaskStart();

        void onTaskEnd();
    }



}
