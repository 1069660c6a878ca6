package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Stand-in for EBG's parsing of stored date texts: "yyyy-MM-dd" or "yyyyMMdd", with an optional " HH:mm:ss". */
public class DTFactoryUtil {

    public static LocalDate parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String date = text.trim();
        return date.length() >= 10 && date.charAt(4) == '-' ? LocalDate.parse(date.substring(0, 10))
                : LocalDate.parse(date.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static LocalDateTime parseDateTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        int space = value.indexOf(' ');
        if (space < 0) {
            return parseDate(value).atStartOfDay();
        }
        String time = value.substring(space + 1);
        return LocalDateTime.of(parseDate(value.substring(0, space)), java.time.LocalTime.parse(time.length() > 8 ? time.substring(0, 8) : time));
    }
}
