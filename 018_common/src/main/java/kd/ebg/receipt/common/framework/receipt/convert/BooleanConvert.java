/*
 * Parses text to a Boolean: only "true", in any letter case, gives true, and null or any other
 * text gives false.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

/**
 * @desciption boolean类型转为真假值
 **/
public class BooleanConvert implements IConvert<Boolean> {

    @Override
    public Boolean convert(String param) {

        return Boolean.parseBoolean(param);
    }

}
