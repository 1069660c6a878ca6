/*
 * Identity converter that returns the text unchanged, null included.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

public class StringConvert implements IConvert<String> {

    @Override
    public String convert(String param) {
        return param;
    }

}
