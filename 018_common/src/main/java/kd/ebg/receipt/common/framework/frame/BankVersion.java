/*
 * Mutable per-version record holding identification, availability flags, concurrency count, login
 * and business configuration, service implementation and sequence-ID generator classes, property
 * control and meta information. It has no logic of its own: setters store the given references and
 * getters return them. RequestContextUtils reads isSupportReconciliation and
 * isReconciliationOfAccNo on instances obtained from BankBundleManager to decide whether
 * reconciliation runs and whether it is done per account. Object fields stay null until set, the
 * boolean flags start false and concurrentCount starts at 0.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.receipt.common.framework.properties.BankPropertyFunItem;
import kd.ebg.receipt.common.framework.properties.PropertyConfig;

public class BankVersion {
    /**
     * 银行版本ID
     */
    private String bankVersionID;
    /**
     * 银行版本名称
     */
    private String bankVersionName;
    /**
     * 所属银行
     */
    private String bankName;
    /**
     * 说明
     */
    private String bankVersionDescription;
    /**
     * 版本号
     */
    private String version;
    /**
     * 是否可用
     */
    private boolean available = false;
    /**
     * 是否在 JDY 中显示
     */
    private boolean showInJdy = false;

    /**
     * 并发数
     */
    private int concurrentCount;
    /**
     * 银企直连登录参数项
     */
    private List<BankLoginConfig> bankLoginConfigs;
    /**
     * 银企直连业务属性
     */
    private List<BankConfig> bankConfigs;
    /**
     * 银企直连业务实现类
     */
    private List<Class<? extends IBankService>> bizImplClasses;
    /**
     * 银企直连支付批次号生成器
     */
    private List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses;
    /**
     * 银企直连支付明细号生成器
     */
    private List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses;

    /**
     * 属性控制
     */
    private PropertyConfig propertyConfig;

    /**
     * Meta信息
     */
    private BankVersionMetaInfo bankVersionMetaInfo;

    /**
     * 是否支持对账
     */
    private boolean isSupportReconciliation;

    /**
     * 是否按银行账号对账
     */
    private boolean isReconciliationOfAccNo;


    /**
     * 业务接口与实现类的映射
     */
    private Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap;
    /**
     * Property function items for this version; no other member of the class reads it, and it
     * stays null until setBankPropertyFunItems is called.
     */
    private List<BankPropertyFunItem> bankPropertyFunItems;

    /**
     * The reconciliation accessors follow JavaBean naming with the is prefix dropped, so the
     * setter is setSupportReconciliation, and binding by property name sees supportReconciliation.
     */
    public boolean isSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }

    /**
     * When this is false, RequestContextUtils.handBankAcntListByBankVersion collapses an account
     * list to a single entry with a blank account number.
     */
    public boolean isReconciliationOfAccNo() {
        return isReconciliationOfAccNo;
    }

    public void setReconciliationOfAccNo(boolean reconciliationOfAccNo) {
        isReconciliationOfAccNo = reconciliationOfAccNo;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Defaults to false, so a version built without calling this setter counts as unavailable
     * wherever this flag is checked.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isShowInJdy() {
        return showInJdy;
    }

    public void setShowInJdy(boolean showInJdy) {
        this.showInJdy = showInJdy;
    }

    /**
     * Zero when never set; no bound is enforced here, so negative values are stored as given.
     */
    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    /**
     * Null until set, so code that iterates the list must allow for a version whose login configs
     * were never filled.
     */
    public List<BankLoginConfig> getBankLoginConfigs() {
        return bankLoginConfigs;
    }

    public void setBankLoginConfigs(List<BankLoginConfig> bankLoginConfigs) {
        this.bankLoginConfigs = bankLoginConfigs;
    }

    public List<BankConfig> getBankConfigs() {
        return bankConfigs;
    }

    public void setBankConfigs(List<BankConfig> bankConfigs) {
        this.bankConfigs = bankConfigs;
    }

    /**
     * Lists are stored by reference, so a caller that changes a returned list changes this
     * version's state.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return bizImplClasses;
    }

    public void setBizImplClasses(List<Class<? extends IBankService>> bizImplClasses) {
        this.bizImplClasses = bizImplClasses;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return batchSeqIDClasses;
    }

    public void setBatchSeqIDClasses(List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses) {
        this.batchSeqIDClasses = batchSeqIDClasses;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return detailSeqIDClasses;
    }

    public void setDetailSeqIDClasses(List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses) {
        this.detailSeqIDClasses = detailSeqIDClasses;
    }

    public PropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(PropertyConfig propertyConfig) {
        this.propertyConfig = propertyConfig;
    }

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return bankVersionMetaInfo;
    }

    public void setBankVersionMetaInfo(BankVersionMetaInfo bankVersionMetaInfo) {
        this.bankVersionMetaInfo = bankVersionMetaInfo;
    }

    /**
     * Keys are service description interfaces and values are the implementation classes registered
     * for each. The map is kept as given, with no consistency check against bizImplClasses.
     */
    public Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> getImplMap() {
        return implMap;
    }

    public void setImplMap(Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap) {
        this.implMap = implMap;
    }

    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        return bankPropertyFunItems;
    }

    public void setBankPropertyFunItems(List<BankPropertyFunItem> bankPropertyFunItems) {
        this.bankPropertyFunItems = bankPropertyFunItems;
    }
}
