package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for EBG's date helpers. The default pattern is yyyyMMdd; a null date converts to null. */
public class LocalDateUtil {
    public static final String DEFAULT_PATTERN = "yyyyMMdd";

    public static String formatDate(LocalDate date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String formatDate(LocalDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern(DEFAULT_PATTERN));
    }

    public static LocalDate parserDate(String date) {
        return LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern(DEFAULT_PATTERN));
    }

    public static LocalDate getDayAfter(LocalDate date, int days) {
        return date.plusDays(days);
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime date2LocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static LocalDate date2LocalDate(Date date) {
        return date == null ? null : date2LocalDateTime(date).toLocalDate();
    }

    public static Date getFirstTimeByDate(Date date) {
        return localDateTime2Date(date2LocalDateTime(date).toLocalDate().atStartOfDay());
    }

    public static Date getLastTimeByDate(Date date) {
        return localDateTime2Date(date2LocalDateTime(date).toLocalDate().atTime(LocalTime.MAX));
    }

    /** The months (yyyyMM) from the month of {@code start} to the month of {@code end}. */
    public static List<String> getMonthsBetweenDate(LocalDate start, LocalDate end) {
        List<String> months = new ArrayList<>();
        for (YearMonth m = YearMonth.from(start); !m.isAfter(YearMonth.from(end)); m = m.plusMonths(1)) {
            months.add(m.format(DateTimeFormatter.ofPattern("yyyyMM")));
        }
        return months;
    }
}
