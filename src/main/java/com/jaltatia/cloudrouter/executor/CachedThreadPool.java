package com.jaltatia.cloudrouter.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cached thread pool for asynchronous invoker.
 * Thread in the pool will be used once in a period of time, then recycled.
 */
public class CachedThreadPool {

    private static ExecutorService executor;

    static {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Get the ExecutorService object of the thread pool.
     */
    public static ExecutorService getExecutor() {
        return executor;
    }

}
