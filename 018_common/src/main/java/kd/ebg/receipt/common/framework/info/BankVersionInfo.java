/*
 * Holds the descriptive data for one bank version as a mutable bean: its identity, name,
 * concurrency count and availability, its reconciliation flags, its login entries, its property
 * configuration and the businesses it supports. Values come in through the setters and go out
 * through the getters unchanged. The contributor in this package fills one instance per version
 * from a BankVersion. Lists are stored and returned by reference, so a caller that changes a
 * returned list changes what this object holds.
 */
package kd.ebg.receipt.common.framework.info;

import java.util.List;

public class BankVersionInfo {
    /**
     * The contributor uses this value as the key of its per-version login map, so two versions
     * with equal IDs share one map slot.
     */
    private String bankVersionID;
    private String bankVersionName;
    private String bankName;
    private String bankVersionDescription;
    /**
     * Defaults to 0 until set; the contributor copies it straight from the version without any
     * range check.
     */
    private int concurrentCount;
    private String version;
    /**
     * 此版本目前是否可用
     */
    private boolean available = false;
    /**
     * 登录配置
     */
    private List<BankLoginInfo> logins;
    /**
     * 属性化配置
     */
    private PropertyConfigInfo propertyConfigInfo;
    /**
     * 此版本下已配置支持的所有业务
     */
    List<BizInfo> infoBizs;

    /**
     * 用于标识该银行版本是否需要支持对账功能
     */
    private boolean isSupportReconciliation;

    /**
     * 是否按账号对账
     */
    private boolean isReconciliationOfAccNo;

    /**
     * The two reconciliation accessors drop the field's "is" prefix, so bean-based tools see the
     * properties supportReconciliation and reconciliationOfAccNo.
     */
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

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * The contributor puts this same list object into its per-version login map, so an edit
     * through either path shows in both.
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

    /**
     * The backing field has package access, so classes in this package can also read or replace it
     * without this getter.
     */
    public List<BizInfo> getInfoBizs() {
        return infoBizs;
    }

    public void setInfoBizs(List<BizInfo> infoBizs) {
        this.infoBizs = infoBizs;
    }
}
