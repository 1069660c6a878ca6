/*
 * Maps the reply states of a reconciliation request to a numeric return code, an upper-case
 * English name and a multilingual Chinese label. Three static lookups resolve a state from any one
 * of these keys. Each falls back to ERROR when nothing matches, so callers never receive null from
 * them.
 */
package kd.ebg.receipt.common.constant.balanceReconciliation;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 调节应答状态。
 */
public enum  BalanceReconciliationRespState {

    SUBMITED(10, "SUBMITED", new MultiLangEnumBridge("银行处理中", "BalanceReconciliationRespState_0", "ebg-receipt-common")),
    UNKNOWN(11, "UNKNOWN", new MultiLangEnumBridge("交易未确认", "BalanceReconciliationRespState_1", "ebg-receipt-common")),
    SUCCESS(12, "SUCCESS", new MultiLangEnumBridge("交易成功", "BalanceReconciliationRespState_2", "ebg-receipt-common")),
    FAIL(13, "FAIL", new MultiLangEnumBridge("交易失败", "BalanceReconciliationRespState_3", "ebg-receipt-common")),
    /**
     * ERROR uses -1, outside the 10 to 14 range of the other states, and is also the fallback of
     * every lookup below.
     */
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "BalanceReconciliationRespState_4", "ebg-receipt-common")),
    DETAIL_BIZ_NO_INVALIDATED(14, "DETAIL_BIZ_NO_INVALIDATED", new MultiLangEnumBridge("明细业务编号重复", "BalanceReconciliationRespState_5", "ebg-receipt-common")),
    ;

    //返回码
    private int id;
    //英文描述
    private String enName;
    //中文描述
    private MultiLangEnumBridge cnName;

    BalanceReconciliationRespState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    /**
     * 获取返回码
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * 获取该返回码的中文描述
     * @return
     */
    public String getCnName() {
        return cnName.loadKDString();
    }

    /**
     * 获取该返回码的英文描述
     * @return
     */
    public String getEnName() {
        return enName;
    }

    /**
     * 根据返回码获取枚举类型实例
     * @param id
     * @return
     */
    public static BalanceReconciliationRespState getEnumById(int id){
        // A match on -1 and a miss both yield ERROR, so callers cannot tell an explicit error code
        // from an unknown one; for example 14 gives DETAIL_BIZ_NO_INVALIDATED and 15 gives ERROR.
        for (BalanceReconciliationRespState errorCodeEnum : BalanceReconciliationRespState.values()) {
            if(errorCodeEnum.getId() == id){
                return errorCodeEnum;
            }
        }
        return BalanceReconciliationRespState.ERROR;
    }


    public static BalanceReconciliationRespState getEnumByEnName(String enName){
        for (BalanceReconciliationRespState errorCodeEnum : BalanceReconciliationRespState.values()) {
            // The comparison ignores case, so "success" resolves to SUCCESS; a null argument never
            // matches and ends in ERROR.
            if(errorCodeEnum.getEnName().equalsIgnoreCase(enName)){
                return errorCodeEnum;
            }
        }
        return BalanceReconciliationRespState.ERROR;
    }


    public static BalanceReconciliationRespState getEnumByCnName(String cnName){
        for (BalanceReconciliationRespState errorCodeEnum : BalanceReconciliationRespState.values()) {
            // Matches against the text loadKDString returns at call time, so the argument must use
            // that same wording; null never matches and ends in ERROR.
            if(errorCodeEnum.getCnName().equalsIgnoreCase(cnName)){
                return errorCodeEnum;
            }
        }
        return BalanceReconciliationRespState.ERROR;
    }
}
