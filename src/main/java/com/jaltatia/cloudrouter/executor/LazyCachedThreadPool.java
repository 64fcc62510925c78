package com.jaltatia.cloudrouter.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cached thread pool for asynchronous invoker.
 * The pool will be created when first requested.
 */
public class LazyCachedThreadPool {

    private static ExecutorService executor;

    /**
     * Get the ExecutorService object of the thread pool.
     */
    public static ExecutorService getExecutor() {
        if (executor != null) {
            return executor;
        } else {
            executor = Executors.newCachedThreadPool();
            return executor;
        }
    }

}
