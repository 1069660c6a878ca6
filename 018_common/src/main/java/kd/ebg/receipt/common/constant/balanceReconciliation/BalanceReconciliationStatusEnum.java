/*
 * Names the three outcomes of a balance reconciliation, each with a one-letter code equal to the
 * constant name and a multilingual description read through getDesc.
 */
package kd.ebg.receipt.common.constant.balanceReconciliation;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 调节状态。
 */
public enum BalanceReconciliationStatusEnum {

    Y("Y", new MultiLangEnumBridge("余额相符", "BalanceReconciliationStatusEnum_0", "ebg-receipt-common")),

    N("N", new MultiLangEnumBridge("余额不符", "BalanceReconciliationStatusEnum_1", "ebg-receipt-common")),
    
    S("S", new MultiLangEnumBridge("调节相符", "BalanceReconciliationStatusEnum_2", "ebg-receipt-common"));

    private String code;
    private MultiLangEnumBridge desc;

    BalanceReconciliationStatusEnum(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

  
    public String getCode() {
        return code;
    }
  
    /**
     * Enum constants are shared singletons, so a code or description set here changes what every
     * caller of this constant sees.
     */
    public void setCode(String code) {
        this.code = code;
    }
 
    public String getDesc() {
        return desc.loadKDString();
    }
  
    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }
}
