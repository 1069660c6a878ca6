package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/** Stand-in for a Cosmic thread pool: a task runs with the request context of the thread that submitted it. */
public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public Future<?> submit(Runnable task) {
        RequestContext context = RequestContext.get();
        return executor.submit(() -> {
            RequestContext.set(context);
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                org.slf4j.LoggerFactory.getLogger(ThreadPool.class).error("task failed", e);
                throw e;
            }
        });
    }
}
