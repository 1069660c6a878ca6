/*
 * Returns def when str is null; an empty string is returned unchanged.
 */
package kd.ebg.receipt.banks.bjb.dc.service.util;

public class BjbUtils {

	public static String getNullDefault(String str, String def) {
		if (str == null)
			return def;
		return str;
	}
}
