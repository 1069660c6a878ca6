/*
 * Static helpers for handling bank messages: blanking nulls, turning a non-success return code
 * into an exception, and checking by reflection whether an object carries any data.
 */
package kd.ebg.receipt.banks.bsz.dc.service.util;

import java.lang.reflect.Field;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 苏州银行报文工具
 */
public class Utils {

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    public static String nullAsBlank(String str) {
        return str == null ? "" : str;
    }

    /**
     * 银行返回码与成功码不一致时抛出异常
     */
    public static void checkRspCode(String code, String msg, String okCode) {
        // okCode must not be null; a null code never equals it and so counts as a failure, and the
        // exception message carries both code and message.
        if (!okCode.equals(code)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("银行返回失败，返回码：%1$s，返回信息：%2$s", "Utils_0",
                    "ebg-receipt-banks-bsz-dc", new Object[0]), code, msg));
        }
    }

    /**
     * 对象为空或其字段全部为空
     */
    public static boolean allfieldIsNUll(Object obj) throws IllegalAccessException {
        if (obj == null) {
            return true;
        }
        // Only fields declared on the runtime class are checked; inherited fields are ignored.
        for (Field field : obj.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            // A primitive field is returned boxed and is never null, so an object with any
            // primitive field is never reported as all-null.
            if (field.get(obj) != null) {
                return false;
            }
        }
        return true;
    }
}
