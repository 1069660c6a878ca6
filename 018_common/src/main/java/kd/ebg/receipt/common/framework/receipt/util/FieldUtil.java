/*
 * Joins a string array into one comma-separated string, with no comma after the last element.
 */
package kd.ebg.receipt.common.framework.receipt.util;

public class FieldUtil {
    public static String array2String(String[] strings) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String key : strings) {
            sb.append(key);
            // A comma is added only between elements: ["a","b","c"] gives "a,b,c", and an empty
            // array gives "".
            if (count < strings.length - 1) {
                sb.append(",");
            }
            count++;
        }
        return sb.toString();
    }

}
