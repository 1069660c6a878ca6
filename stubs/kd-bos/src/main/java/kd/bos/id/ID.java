package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for Cosmic's id service: unique, increasing longs (time-based, so they stay unique across runs). */
public class ID {
    private static final AtomicLong LAST = new AtomicLong();

    public static long genLongId() {
        long now = System.currentTimeMillis() * 1000;
        return LAST.updateAndGet(last -> Math.max(last + 1, now));
    }
}
