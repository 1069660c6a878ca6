/*
 * Parses text to a Long, and null, empty or non-numeric text throws NumberFormatException.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

/**
 * 长整数类型转换
 *
 */
public class LongConvert implements IConvert<Long> {

    @Override
    public Long convert(String param) {
        return Long.parseLong(param);
    }

}
