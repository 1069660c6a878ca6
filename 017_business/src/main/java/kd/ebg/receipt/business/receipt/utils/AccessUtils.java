/*
 * Guards non-payment requests before they reach a bank. checkQueryAllowed throws a pre-check
 * exception if the global non-payment switch is off. Otherwise it throws if the bank-level switch
 * for the context's bank version is off, and names the bank in the message.
 */
package kd.ebg.receipt.business.receipt.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.properties.SystemPropertyConfig;

public class AccessUtils {
    public static void checkQueryAllowed(EBContext context) {
        String bankVersionID = context.getBankVersionID();

        /**
         * 1.在全局参数勾选才可以获取
         * 2.银行级参数未配置或者查不出来，采用全局参数
         */
        boolean isQueryAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        // The global switch is checked first, so when it is off the bank-level setting is never
        // read.
        if (!isQueryAllowed) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("非支付通道已关闭，请在银企全局参数配置中开启'非支付通道开关'后重新发起请求", "AccessUtils_0", "ebg-receipt-business", new Object[0]));
        }
        if (!isAllowBankQuery(bankVersionID)) {
            // The first keyword of the bank version serves as the display name. The localized bank
            // suffix is appended unless the name already ends with that suffix or its
            // one-character short form.
            String bankName = (String) BankBundleManager.getInstance().getBankKeyWords(bankVersionID).get(0);
            if (!bankName.endsWith(ResManager.loadKDString("银行", "AccessUtils_1", "ebg-receipt-business", new Object[0])) && !bankName.endsWith(ResManager.loadKDString("行", "AccessUtils_2", "ebg-receipt-business", new Object[0]))) {
                bankName = bankName + ResManager.loadKDString("银行", "AccessUtils_1", "ebg-receipt-business", new Object[0]);
            }
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("%s的非支付通道已关闭，请在银行参数配置中开启'银行非支付通道开关'后重新发起请求", "AccessUtils_3", "ebg-receipt-business", new Object[0]), bankName));
        }
    }

    /**
     * Reads the bank_query_allow property stored for this bank version. When no record exists or
     * the lookup throws, the result stays true, so the bank-level switch only blocks when it is
     * stored as false.
     */
    private static boolean isAllowBankQuery(String bankVersionID) {
        boolean result = true;
        try {
            QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?", new Object[]{"bank_query_allow", bankVersionID, "BANK_BUSINESS"});

            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_object_properties", "attr_value", filter.toArray());
            if (dynamicObject != null) {
                result = dynamicObject.getBoolean("attr_value");
            }
        } catch (Exception e) {
        }
        return result;
    }
}
