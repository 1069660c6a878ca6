/*
 * Parses text in the compact yyyyMMdd form into a LocalDate, and hyphenated text or null throws.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 日期类型转换
 *
 */
public class DateConvert implements IConvert<LocalDate> {

	@Override
	public LocalDate convert(String param) {

		return LocalDate.parse(param, DateTimeFormatter.BASIC_ISO_DATE);
	}

}
