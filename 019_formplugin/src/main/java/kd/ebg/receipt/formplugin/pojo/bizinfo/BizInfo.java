/*
 * Holds the metadata for one business: its interface class name, business and sub-business names,
 * a description, and the list of bank implementations. All of it sits in plain fields with getters
 * and setters and no checks. BankVersionInfo and ServiceInfo each hold lists of these objects.
 */
package kd.ebg.receipt.formplugin.pojo.bizinfo;

import java.util.List;

import kd.ebg.receipt.common.framework.info.BankImplInfo;

/**
 * 用于存储biz的元数据
 */
public class BizInfo {


    /**
     * 接口类名
     */
    private String bizInterfaceClassName;


    /**
     * 业务名称常量
     */
    private String bizName;

    /**
     * 子业务类型
     */
    private String subBizName;

    /**
     * 业务描述
     */
    private String bizDesc;


    /**
     * 业务的实现
     */
    private List<BankImplInfo> bankImpls;


    public String getBizInterfaceClassName() {
        return bizInterfaceClassName;
    }

    public void setBizInterfaceClassName(String bizInterfaceClassName) {
        this.bizInterfaceClassName = bizInterfaceClassName;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public void setSubBizName(String subBizName) {
        this.subBizName = subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    /**
     * The list is stored and returned as given, so null means no implementations were set, not an
     * empty list.
     */
    public List<BankImplInfo> getBankImpls() {
        return bankImpls;
    }

    public void setBankImpls(List<BankImplInfo> bankImpls) {
        this.bankImpls = bankImpls;
    }
}
