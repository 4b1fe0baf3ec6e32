/*
 * Stand-in for Fresco's com.facebook.imagepipeline.core.DefaultExecutorSupplier. Only forBackgroundTasks():
 * a pool of the given number of threads (daemon threads that end when idle).
 */
package com.facebook.imagepipeline.core;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Idle pool threads end after 30 seconds here, whereas Fresco's supplier uses fixed pools whose
 * threads stay alive.
 */
public class DefaultExecutorSupplier {
    private final Executor mBackgroundExecutor;

    public DefaultExecutorSupplier(int numCpuBoundThreads) {
        mBackgroundExecutor = newPool(numCpuBoundThreads, "FrescoBackgroundExecutor");
    }

    public Executor forBackgroundTasks() {
        return mBackgroundExecutor;
    }

    static ThreadPoolExecutor newPool(int threads, final String name) {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
