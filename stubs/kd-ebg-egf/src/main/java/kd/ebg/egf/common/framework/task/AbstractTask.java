package kd.ebg.egf.common.framework.task;

import java.util.concurrent.Callable;

/** Stand-in for EBG's pooled task: running it runs its business. */
public abstract class AbstractTask implements Runnable, Callable<Object> {

    public abstract Object doBiz();

    @Override
    public Object call() {
        return doBiz();
    }

    @Override
    public void run() {
        doBiz();
    }
}
