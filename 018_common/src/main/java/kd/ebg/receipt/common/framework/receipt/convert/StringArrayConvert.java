/*
 * Splits comma-separated text into an array, and null or empty text gives an empty array.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

/**
 * 字符串数组类型转换器
 *
 */
public class StringArrayConvert implements IConvert<String[]> {

    @Override
    public String[] convert(String param) {
        String[] result = new String[0];
        if (null != param && !param.isEmpty()) {
            // Items are not trimmed and trailing empty items are dropped, so "a,b," gives two
            // items.
            result = param.split(",");
        }
        return result;
    }

}
