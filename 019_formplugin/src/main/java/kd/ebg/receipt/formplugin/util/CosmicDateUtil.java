/*
 * Formats java.util.Date values as "yyyy-MM-dd HH:mm:ss" strings, including the first and last day
 * of a month. The shared static formatter only supplies its pattern, and each call builds its own
 * SimpleDateFormat, so concurrent calls never share formatter state.
 */
package kd.ebg.receipt.formplugin.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateUtil;

public class CosmicDateUtil {

    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String timeTranslate(Object dateStr) {
        // The argument must be a java.util.Date; any other type fails with ClassCastException.
        Date time = (Date)dateStr;
        String timeFormat = new SimpleDateFormat(sdf.toPattern()).format(time);
        return timeFormat;
    }

    public static String timeTranslateBeforeDay(Object dateStr) {
        Date time = (Date)dateStr;
        // The date is shifted by DateUtil.preDay before formatting.
        time = DateUtil.preDay(time);
        String timeFormat = new SimpleDateFormat(sdf.toPattern()).format(time);
        return timeFormat;
    }


    public static String getMonthFirstDay(LocalDate localDate) {
        Date monthStart = Date.from(localDate.with(TemporalAdjusters.firstDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return timeTranslate(monthStart);
    }


    public static String getMonthEndDay(LocalDate localDate) {
        // The result is the last day of the month at 00:00:00, not at the end of that day.
        Date monthEnd = Date.from(localDate.with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return timeTranslate(monthEnd);
    }
}
