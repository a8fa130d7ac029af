package com.syrimex.market.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared thread pools: a general pool for tasks and short jobs, and a scheduled
 * background executor for delayed work, which AppInitializer.stopBackgroundWork shuts down.
 */
public final class ThreadPools {
    private static ExecutorService executor;

    /**
     * The general pool; SelroVanAsyncTask runs its work here.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new NamedThreadFactory("SelroVanPool"));
        }
        return executor;
    }

    public static final class BackgroundExecutor {
        private static ScheduledExecutorService executor;

        public static synchronized ScheduledExecutorService getExecutor() {
            // A new executor replaces one that shutdown has stopped.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newScheduledThreadPool(2, new NamedThreadFactory("Background"));
            }
            return executor;
        }

        public static ScheduledExecutorService get() {
            return getExecutor();
        }

        public static ScheduledExecutorService getInstance() {
            return getExecutor();
        }

        public static synchronized void shutdown() {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
