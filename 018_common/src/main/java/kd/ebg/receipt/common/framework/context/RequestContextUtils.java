/*
 * Static helpers that read per-request state from the current EBContext and turn bank-version
 * configuration into typed answers. Parameter lookups chain through getRequestContext,
 * getParameter and getBankParameterValue, and the first two throw a service exception when the
 * context or its parameter object is absent. Receipt and reconciliation flags come from
 * BankBusinessProperties or BankReconciliationProperties built by EBConfigBuilder, or from
 * BankVersion records held by BankBundleManager. Running parameters are a string map stored on the
 * context, so a value set earlier in a request is visible to later calls on the same context.
 */
package kd.ebg.receipt.common.framework.context;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.receipt.bank.BankBusinessProperties;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class RequestContextUtils {

    /**
     * Config ID that getDownloadIntervalConfig looks up in EBConfigRepository.
     */
    public static final String DOWNLOAD_INTERVAL = "download_interval";

    /**
     * Throws a service exception instead of returning null, so callers can use the returned
     * context directly.
     */
    public static EBContext getRequestContext() {
        EBContext context = EBContext.getContext();
        if (Objects.isNull(context)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("程序错误 context (in RequestContextUtils)", "RequestContextUtils_0", "ebg-receipt-common"));
        }
        return context;
    }

    /**
     * 获取请求上下文中参数信息
     *
     * @return Parameter
     */
    public static IParameter getParameter() {
        IParameter parameter = getRequestContext().getParameter();
        if (null != parameter) {
            return parameter;
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("程序错误 !Parameter不存在!(in RequestContextUtils)", "RequestContextUtils_1", "ebg-receipt-common"));
    }

    /**
     * 获取请求上下文中参数信息
     *
     * @return String
     */
    public static String getBankParameterValue(String bankConfigId) {
        // Only the context and the parameter object are checked; the value for the key is returned
        // as is, so getCharset and getExchangeProtocol pass it on unchecked.
        IParameter parameter = getParameter();
        String value = parameter.getBankParameter(bankConfigId);
        return value;
    }

    public static String getCharset() {
        return getBankParameterValue("charset");
    }

    public static String getCustomId() {
        return getRequestContext().getCustomID();
    }

    public static String getExchangeProtocol() {
        return getBankParameterValue("exchangeProtocol");
    }

    /**
     * A missing value and an unparsable value both raise a service exception. A parse failure
     * keeps the NumberFormatException as the cause and puts the raw text in the message. For
     * example "8080" gives 8080, while " 8080" fails because Integer.parseInt does not trim.
     */
    public static int getExchangePort() {
        String exchangePortStr = getBankParameterValue("exchangePort");
        if (null != exchangePortStr) {
            try {
                int exchangePort = Integer.parseInt(exchangePortStr);
                return exchangePort;
            } catch (NumberFormatException e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("参数非法,设置的交易端口是%s", "RequestContextUtils_4", "ebg-receipt-common"), exchangePortStr), e);
            }
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("程序错误 !Parameter中exchangePort不存在!", "RequestContextUtils_3", "ebg-receipt-common"));
    }

    /**
     * The map is created lazily and attached to the context before the put, so a later
     * getRunningParam on the same context sees the value. Putting the same key again overwrites
     * the earlier value.
     */
    public static void setRunningParam(String key, String value) {
        EBContext context = RequestContextUtils.getRequestContext();
        Map<String, String> runningParams = context.getRunningParams();
        if (Objects.isNull(runningParams)) {
            runningParams = Maps.newHashMapWithExpectedSize(8);
            context.setRunningParams(runningParams);
        }
        runningParams.put(key, value);
    }

    /**
     * Returns null both when no running parameters were ever set and when the key is absent, so
     * callers cannot tell the two apart.
     */
    public static String getRunningParam(String key) {
        EBContext context = RequestContextUtils.getRequestContext();
        Map<String, String> runningParams = context.getRunningParams();
        if (Objects.isNull(runningParams)) {
            return null;
        }
        return runningParams.get(key);
    }

    /**
     * True when the current bank version's business properties set the receipt format to exactly
     * FILE.
     */
    public static boolean receiptFormatIsFile() {
        String bankVersion = EBContext.getContext().getBankVersionID();
        return isOnlySupportXml(bankVersion);
    }

    /**
     * 判断是否检查回单中的回单号
     */
    public static boolean isCheckReceiptNum() {
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankBusinessProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildBusinessConfig(BankBusinessProperties.class, bankVersion);
        String value = bankBusinessProperties.getIsReceiptCheck();
        // Both "true" and "on" enable the check. Any other value, including null or "TRUE",
        // disables it, because Objects.equals is case-sensitive.
        if (Objects.equals(value, "true")) {
            return true;
        } else if (Objects.equals(value, "on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否银行回单是否自动重试下载
     */
    public static boolean isReceiptAutoRetryDownload() {
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankBusinessProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildBusinessConfig(BankBusinessProperties.class, bankVersion);
        String value = bankBusinessProperties.getIsReceiptAutoRetryDownload();
        // Same rule as isCheckReceiptNum: "true" or "on" enables automatic retry, and anything
        // else, null included, does not.
        if (Objects.equals(value, "true")) {
            return true;
        } else if (Objects.equals(value, "on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the no-argument overload, only the exact string "true" counts here; "on" yields
     * false.
     */
    public static boolean isCheckReceiptNum(String bankVersion) {
        BankBusinessProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildBusinessConfig(BankBusinessProperties.class, bankVersion);
        String value = bankBusinessProperties.getIsReceiptCheck();
        if (Objects.equals(value, "true")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean receiptFormatIsFile(String bankVersion) {
        return isOnlySupportXml(bankVersion);
    }

    /***
     * 判断银行版本业务属性中配置的回单格式是否为 FILE
     */
    public static boolean isOnlySupportXml(String bankVersion) {
        BankBusinessProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildBusinessConfig(BankBusinessProperties.class, bankVersion);
        String value = bankBusinessProperties.getReceiptFormat();
        // Exact, case-sensitive match, so null or "file" gives false.
        if (Objects.equals(value, "FILE")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The ID is split at its first hyphen, so "v1-login7" gives bank version "v1". That version is
     * written into the current EBContext before the properties are built for the full login ID,
     * and the write stays on the context after return. An empty ID, or one with no hyphen, returns
     * false without touching the context.
     */
    public static boolean isSupportReconciliation(String bankLoginId){
        if (EBGStringUtils.isNotEmpty(bankLoginId)&&bankLoginId.indexOf("-") != -1) {
            String bankVersion = bankLoginId.substring(0, bankLoginId.indexOf("-"));
            EBContext.getContext().setBankVersionID(bankVersion);
            BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
            String value = bankBusinessProperties.getIsSupportReconciliation();
            if (Objects.equals(value, "true")) {
                return true;
            }
        }
        return false;
    }

    /***
     * 是否月对账
     */
    public static boolean isMonthReconciliation() {
        // Defaults to true: only the exact value "false" turns monthly reconciliation off, so a
        // missing parameter means monthly.
        String value = getBankParameterValue("isMonthReconciliation");
        if (Objects.equals(value, "false")) {
            return false;
        } else{
            return true;
        }
    }

    /**
     * 根据银行版本判断 银行对账时是 集团+单据类型+银行账号 还是 集团+单据类型
     */
    public static boolean isAccNoOfReconciliationByBank() {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        return isAccNoOfReconciliationByBank(bankVersionId);
    }

    public static boolean isAccNoOfReconciliationByBank(String bankVersionId) {
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        return bankVersion.isReconciliationOfAccNo();
    }

    /**
     * 判断是否支持对账
     */
    public static boolean isSupportReconciliationOfBankVersion(String bankVersionId) {
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        // An unknown bank version counts as not supporting reconciliation instead of failing.
        if (bankVersion == null) {
            return false;
        }
        return bankVersion.isSupportReconciliation();
    }



    /***
     * 由于当前有些银行对账是 集团+单据类型，有些银行对账是 集团+单据类型+银行账户
     *              因此 bankAcnt 传参时 需要根据不同银行版本进行处理，
     *                  如果是集团+单据类型，只传第一个银行账号就行了
     */
    public static void handBankAcntListByBankVersion(List<BankAcnt> bankAcntList) {
        if(bankAcntList==null ||bankAcntList.isEmpty()){
            return;
        }
        // The first account's bank version decides the outcome for the whole list.
        BankAcnt bankAcnt = bankAcntList.get(0);
        String bankVersionId = bankAcnt.getBankVersionId();
        // When the version does not reconcile per account, the list is reduced in place to its
        // first element with the account number blanked, so the caller's own list changes. For
        // example three accounts become one account with accNo "". When the version does reconcile
        // per account, the list is left untouched.
        if (!RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionId)) {
            bankAcnt.setAccNo("");
            List<BankAcnt> newBankAcntList = new ArrayList<>(1);
            newBankAcntList.add(bankAcnt);
            bankAcntList.clear();
            bankAcntList.addAll(newBankAcntList);
        }
    }

    public static int getDownloadIntervalConfig(String bankVersionId, String bankLoginId) {

        // The tenant ID is read outside the try, so a failure here propagates, while any failure
        // inside the try returns 0.
        String customNo = RequestContext.get().getTenantId();
        try {
            EBConfigRepository ebConfigRepository = SpringContextUtil.getBean(EBConfigRepository.class);
            EBConfig receiptConfigs = ebConfigRepository.findOneByBankAndLoginAndCustomAndConfigId(bankVersionId, bankLoginId, customNo, RequestContextUtils.DOWNLOAD_INTERVAL);
            // A missing stored config or an empty value falls back to 0, meaning no configured
            // interval; a stored "30" yields 30.
            if (receiptConfigs == null) {
                return 0;
            }
            String intervalValue = receiptConfigs.getFieldValue();
            if (EBGStringUtils.isEmpty(intervalValue)) {
                return 0;
            }
            // A value such as "abc" throws NumberFormatException here, and the catch below turns
            // it into 0.
            int interval = Integer.parseInt(intervalValue);
            return interval;
        } catch (Exception e) {
            return 0;
        }
    }
}
