package kd.ebg.egf.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for EBG's sequence numbers: digits from the time and a counter, unique within a run. */
public class Sequence {
    private static final AtomicLong COUNTER = new AtomicLong();

    private static String next(int length) {
        String time = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
        String count = String.format("%06d", COUNTER.incrementAndGet() % 1000000);
        String digits = time + count;
        return digits.length() > length ? digits.substring(digits.length() - length) : digits;
    }

    public static String genSequence() {
        return next(20);
    }

    public static String gen8Sequence() {
        return next(8);
    }

    public static String gen16Sequence() {
        return next(16);
    }

    public static String gen16NumSequence() {
        return next(16);
    }

    public static String gen18Sequence() {
        return next(18);
    }
}
