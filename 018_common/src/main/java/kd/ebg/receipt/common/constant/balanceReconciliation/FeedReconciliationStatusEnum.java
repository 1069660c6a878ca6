/*
 * Lists the states of feeding a reconciliation result back, each holding a lower-case string code
 * and a multilingual description.
 */
package kd.ebg.receipt.common.constant.balanceReconciliation;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum FeedReconciliationStatusEnum {

    /**
     * Codes are lower-case and UN_FEED uses "un_feed", so they differ from the constant names;
     * valueOf with a code such as "success" throws IllegalArgumentException instead of finding
     * SUCCESS.
     */
    SUCCESS("success", new MultiLangEnumBridge("反馈成功", "FeedReconciliationStatusEnum_0", "ebg-receipt-common")),

    FAIL("fail", new MultiLangEnumBridge("反馈失败", "FeedReconciliationStatusEnum_1", "ebg-receipt-common")),
    
    PROCESSING("processing", new MultiLangEnumBridge("处理中", "FeedReconciliationStatusEnum_2", "ebg-receipt-common")),

    UN_FEED("un_feed", new MultiLangEnumBridge("未反馈", "FeedReconciliationStatusEnum_3", "ebg-receipt-common"));


    private String code;
    private MultiLangEnumBridge desc;

    FeedReconciliationStatusEnum(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

  
    public String getCode() {
        return code;
    }
  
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
