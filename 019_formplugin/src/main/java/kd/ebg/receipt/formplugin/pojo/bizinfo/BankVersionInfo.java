/*
 * Holds the description of one bank version as plain mutable fields with getters and setters, with
 * no logic or validation. It links the version to its bank login entries, one property
 * configuration and the BizInfo entries for the businesses it covers, each of which lists its own
 * bank implementations. ServiceInfo gathers these objects in its bankVersions list. The flags
 * start as false, the count as 0, and the strings and lists stay null until set.
 */
package kd.ebg.receipt.formplugin.pojo.bizinfo;

import java.util.List;

import kd.ebg.receipt.common.framework.info.BankLoginInfo;
import kd.ebg.receipt.common.framework.info.PropertyConfigInfo;

/**
 * 银行版本信息
 */
public class BankVersionInfo {

    /**
     * 银行版本id
     */
    private String bankVersionID;

    /**
     * 银行版本名称
     */
    private String bankVersionName;

    /**
     * 所属银行的名称
     */
    private String bankName;


    /**
     * 版本描述
     */
    private String bankVersionDescription;

    /**
     * 最大并发数目
     */
    private int concurrentCount;

    /**
     * 银行版本号
     */
    private String version;


    /**
     * 是否可用
     */
    private boolean available = false;

    /**
     * 是否正在使用中
     */
    private Boolean isUseing = false;

    /**
     * 银行的登录信息
     */
    private List<BankLoginInfo> logins;


    /**
     * A single property configuration for this version, while ServiceInfo keeps a whole list of
     * them.
     */
    private PropertyConfigInfo propertyConfigInfo;


    /**
     * 关联的bizMetaInfo
     */
    private List<BizInfo> infoBizs;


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

    /**
     * concurrentCount is a primitive int, so an unset value reads as 0.
     */
    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * available is a primitive that starts false until setAvailable(true) is called.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * isUseing is a boxed Boolean that starts as false, but setUseing accepts null, so a caller
     * that unboxes the result must allow for null. The accessor pair is named getUseing/setUseing,
     * not isUseing.
     */
    public Boolean getUseing() {
        return isUseing;
    }

    public void setUseing(Boolean useing) {
        isUseing = useing;
    }

    /**
     * The stored list is returned as is, so changes made through it show up in this object.
     */
    public List<BankLoginInfo> getLogins() {
        return logins;
    }

    public void setLogins(List<BankLoginInfo> logins) {
        this.logins = logins;
    }

    public PropertyConfigInfo getPropertyConfigInfo() {
        return propertyConfigInfo;
    }

    public void setPropertyConfigInfo(PropertyConfigInfo propertyConfigInfo) {
        this.propertyConfigInfo = propertyConfigInfo;
    }


    public List<BizInfo> getInfoBizs() {
        return infoBizs;
    }

    public void setInfoBizs(List<BizInfo> infoBizs) {
        this.infoBizs = infoBizs;
    }

    /**
     * Two reconciliation flags are declared here, after the other accessors; both are primitives
     * and default to false.
     */
    private boolean isSupportReconciliation;
    private boolean isReconciliationOfAccNo;

    public boolean isSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }

    public boolean isReconciliationOfAccNo() {
        return isReconciliationOfAccNo;
    }

    public void setReconciliationOfAccNo(boolean reconciliationOfAccNo) {
        isReconciliationOfAccNo = reconciliationOfAccNo;
    }
}
