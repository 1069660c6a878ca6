package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/** Stand-in for EBG's java.util.Date helpers. */
public class DateUtil {
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date string2Date(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getNextDay(Date date, int days) {
        return addDays(date, days);
    }

    public static Date getLastDay(Date date, int days) {
        return addDays(date, -days);
    }

    public static Date preDay(Date date) {
        return addDays(date, -1);
    }

    /** Whole days from {@code start} to {@code end}. */
    public static long getDayDiff(Date start, Date end) {
        return (end.getTime() - start.getTime()) / (24L * 3600 * 1000);
    }
}
