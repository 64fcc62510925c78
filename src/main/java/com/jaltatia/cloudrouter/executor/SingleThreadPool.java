package com.jaltatia.cloudrouter.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single-thread executor for asynchronous invoker.
 */
public class SingleThreadPool {

    private static ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Get the ExecutorService object of the thread pool.
     */
    public static ExecutorService getExecutor() {
        return executor;
    }

}
