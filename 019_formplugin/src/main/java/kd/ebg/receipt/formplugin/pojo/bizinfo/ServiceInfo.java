/*
 * Gathers the full catalogue in one object: handlers and bank logins kept in maps keyed by string,
 * plus lists of property configurations, business metadata, bank versions, banks and job beans. It
 * only stores and returns these references. Nothing ties the maps to the lists or checks that they
 * agree, and every field stays null until its setter is called.
 */
package kd.ebg.receipt.formplugin.pojo.bizinfo;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.info.BankInfo;
import kd.ebg.receipt.common.framework.info.BankLoginInfo;
import kd.ebg.receipt.common.framework.info.PropertyConfigInfo;

public class ServiceInfo {


    private Map<String, HandlerInfo> handlers;


    /**
     * Each key maps to a whole list, so one key can hold several login entries; each
     * BankVersionInfo also keeps its own separate logins list.
     */
    private Map<String, List<BankLoginInfo>> bankLogins;


    private List<PropertyConfigInfo> propertyConfigs;

    /**
     * These are the same BizInfo type that BankVersionInfo.infoBizs holds.
     */
    private List<BizInfo> bizMetas;

    private List<BankVersionInfo> bankVersions;

    private List<BankInfo> banks;


    private List<EBJobBean> jobBeans;

    public Map<String, HandlerInfo> getHandlers() {
        return handlers;
    }

    public void setHandlers(Map<String, HandlerInfo> handlers) {
        this.handlers = handlers;
    }

    public Map<String, List<BankLoginInfo>> getBankLogins() {
        return bankLogins;
    }

    public void setBankLogins(Map<String, List<BankLoginInfo>> bankLogins) {
        this.bankLogins = bankLogins;
    }

    public List<PropertyConfigInfo> getPropertyConfigs() {
        return propertyConfigs;
    }

    public void setPropertyConfigs(List<PropertyConfigInfo> propertyConfigs) {
        this.propertyConfigs = propertyConfigs;
    }

    public List<BizInfo> getBizMetas() {
        return bizMetas;
    }

    public void setBizMetas(List<BizInfo> bizMetas) {
        this.bizMetas = bizMetas;
    }

    public List<BankVersionInfo> getBankVersions() {
        return bankVersions;
    }

    public void setBankVersions(List<BankVersionInfo> bankVersions) {
        this.bankVersions = bankVersions;
    }

    public List<BankInfo> getBanks() {
        return banks;
    }

    public void setBanks(List<BankInfo> banks) {
        this.banks = banks;
    }

    public List<EBJobBean> getJobBeans() {
        return jobBeans;
    }

    public void setJobBeans(List<EBJobBean> jobBeans) {
        this.jobBeans = jobBeans;
    }
}
