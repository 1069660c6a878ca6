/*
 * Base template for a bank plugin's metadata. A subclass fills in the bank version fields and the
 * communication settings through the setters, and the template turns them into a
 * BankVersionMetaInfo and a list of front-machine login configs. Both public getters first call a
 * synchronized init that runs metaDataInit and then baseConfigInit once per instance, so the
 * fields are read only after the hooks have run. Any field the hooks leave unset flows out as
 * null, 0 or false. The login list is five standard entries followed by the subclass's extra and
 * receipt-base entries. The sequence ID creator lists are empty.
 */
package kd.ebg.receipt.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;

/**
 * 银行插件元数据模板：
 * 银行插件在 metaDataInit() 中设置银行版本信息，在 baseConfigInit() 中设置通讯协议、超时时间与字符集，
 * 模板据此给出银行版本元数据与前置机登录配置（标准配置项 + 扩展配置项 + 回单基础配置项）。
 */
public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {

    private String bankName;
    private String bankShortName;
    private String bankVersionID;
    private String bankVersionName;
    private String description;
    private List<String> keyNames;
    private boolean supportReconciliation;
    private String exchangeProtocol;
    private int timeOut;
    private String charSet;
    /**
     * A guard so that the two hooks run once per instance. It is read and written only inside the
     * synchronized init.
     */
    private boolean initialized;

    /**
     * 银行版本信息
     */
    public abstract void metaDataInit();

    /**
     * 通讯基础配置
     */
    public abstract void baseConfigInit();

    /**
     * 银行插件的扩展登录配置
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Override this to add bank-specific login items. The default returns a new empty list on
        // each call, so adding to the returned list changes nothing stored here.
        return Lists.newArrayList();
    }

    /**
     * 银行插件的回单基础配置
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList();
    }

    /**
     * Synchronized, so concurrent first calls from the two getters cannot run the hooks twice. The
     * flag is set only after both hooks return, so if a hook throws, the next call runs both hooks
     * again from the start.
     */
    private synchronized void init() {
        if (!initialized) {
            metaDataInit();
            baseConfigInit();
            initialized = true;
        }
    }

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Runs the hooks before any field is copied into the builder, so the metadata reflects
        // what metaDataInit set.
        init();
        return BankVersionMetaInfo.builder()
                .bankName(bankName)
                .bankShortName(bankShortName)
                .bankVersionID(bankVersionID)
                .bankVersionName(bankVersionName)
                .description(description)
                .keyNames(keyNames)
                .isSupportReconciliation(supportReconciliation)
                // 直连版的对账单按银行账号下载
                .isReconciliationOfAccNo(supportReconciliation)
                .build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Runs the hooks first, because the protocol, timeout and charset defaults below come from
        // what baseConfigInit set.
        init();
        // Builds five standard entries in a fixed order. The ip and exchangePort entries default
        // to empty strings, exchangeProtocol and charset default to the values set by the hook,
        // and the timeout defaults to String.valueOf(timeOut). For example, a timeOut of 60 gives
        // "60", and an unset timeOut gives "0". The labels are loaded through ResManager under the
        // keys FBEMetaDataTemplate_0 to FBEMetaDataTemplate_4.
        List<BankLoginConfig> configs = Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("前置机IP", "FBEMetaDataTemplate_0", "ebg-receipt-common"), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("前置机端口", "FBEMetaDataTemplate_1", "ebg-receipt-common"), "", false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "FBEMetaDataTemplate_2", "ebg-receipt-common"), exchangeProtocol, true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时时间(秒)", "FBEMetaDataTemplate_3", "ebg-receipt-common"), String.valueOf(timeOut), false, false).set2Integer(),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "FBEMetaDataTemplate_4", "ebg-receipt-common"), charSet, true, false));
        // Appends the subclass entries after the standard five, extras before receipt-base items.
        // With neither method overridden, only the five standard entries are returned.
        configs.addAll(getBankLoginExtraConfig());
        configs.addAll(getBankLoginReceiptBaseConfig());
        return configs;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence ID creator classes are declared here. Each call returns a
        // new empty list.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        this.supportReconciliation = supportReconciliation;
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }
}
