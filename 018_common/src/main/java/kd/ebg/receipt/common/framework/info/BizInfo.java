/*
 * Describes one business interface as a mutable bean: the interface class name, business and
 * sub-business names, a description and, optionally, its implementation entries. The contributor
 * sets the implementation list only for entries built per bank version, and leaves it null for the
 * global business list.
 */
package kd.ebg.receipt.common.framework.info;

import java.util.List;

public class BizInfo {
    private String bizInterfaceClassName;
    private String bizName;
    private String subBizName;
    private String bizDesc;
    /**
     * Package-private and null until set; readers must handle null for entries built from the
     * global business metas.
     */
    List<BankImplInfo> bankImpls;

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

    public List<BankImplInfo> getBankImpls() {
        return bankImpls;
    }

    public void setBankImpls(List<BankImplInfo> bankImpls) {
        this.bankImpls = bankImpls;
    }
}
