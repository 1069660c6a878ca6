/*
 * Parses text to an Integer, treating null or empty text as 0.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

/**
 * 整数类型转换
 *
 */
public class IntegerConvert implements IConvert<Integer> {

    @Override
    public Integer convert(String param) {
        // Blank spaces or out-of-range numbers still throw NumberFormatException.
        if (null == param || param.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(param);
    }

}
