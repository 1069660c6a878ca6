package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** Stand-in for EBG's front-machine access lock (a lock of this process). */
public class FEPAccess {
    private final ReentrantLock lock;

    FEPAccess(ReentrantLock lock) {
        this.lock = lock;
    }

    public void lock() {
        lock.lock();
    }

    /** Waits at most {@code seconds} for the lock. */
    public boolean lock(int seconds) {
        try {
            return lock.tryLock(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void release() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
