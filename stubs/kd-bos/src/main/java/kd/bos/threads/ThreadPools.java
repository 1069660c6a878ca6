package kd.bos.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** Stand-in for Cosmic's thread pools. {@link #awaitIdle()} lets the host wait until all submitted work is done. */
public class ThreadPools {
    private static final List<ThreadPoolExecutor> POOLS = new CopyOnWriteArrayList<>();

    public static ThreadPool newFixedThreadPool(String name, int size) {
        ExecutorService executor = Executors.newFixedThreadPool(size, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        POOLS.add((ThreadPoolExecutor) executor);
        return new ThreadPool(executor);
    }

    /** Waits until no pool has a task queued or running. */
    public static void awaitIdle() throws InterruptedException {
        boolean busy = true;
        while (busy) {
            busy = false;
            for (ThreadPoolExecutor pool : POOLS) {
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    busy = true;
                }
            }
            if (busy) {
                Thread.sleep(50);
            }
        }
    }
}
