/*
 * Top-level business kinds, with nested enums for the sub-businesses of balance, apply, detail,
 * pay and pay query.
 */
package kd.ebg.receipt.common.framework.biz;

public enum BizName {

    // 账户余额
    BALANCE,
    // 申请账号
    APPLY,
    // 交易明细
    DETAIL,
    // 支付
    PAY,
    // 支付查询
    QUERY_PAY,
    // 同步银行帐号列表
    SYNC_ACCOUNT,
    // 海外支付
    OVERSEA_PAY,
    // 联动支付
    LINK_PAY,
    // 补录支付结果
    UPDATE_PAY_STATUS,
    // 应付票据
    NOTE_PAYABLE, QUERY_NOTE_PAYABLE,
    // 应收票据
    NOTE_RECEIVABLE, QUERY_NOTE_RECEIVABLE,
    // 票据明细
    NOTE_DETAIL;

    /**
     * 余额子业务
     */
    public enum Balance {
        TODAY_BALANCE,
        HISTORY_BALANCE,
        BATCH_BALANCE
    }

    /**
     * 申请子业务
     */
    public enum Apply {
        APPLY, QUERY_APPLY
    }

    /**
     * 明细子业务
     */
    public enum Detail {
        TODAY_DETAIL, HISTORY_DETAIL
    }

    /**
     * 支付子业务
     */
    public enum Pay {
        COMPANY,
        INDIVIDUAL,
        INCOME,
        PAY_FOR_CAPITAL_ALLOCATION,
        SALARY,
        PAY_FOR_SALARY,
        PAY_FOR_LINKPAY,
        PAY_FOR_AGENTPAY
    }

    /**
     * 支付查询
     */
    public enum QueryPay {
        /**
         * The constant names match Pay one for one, so QueryPay.valueOf(pay.name()) finds the
         * matching query constant for any Pay value.
         */
        COMPANY,
        INDIVIDUAL,
        INCOME,
        PAY_FOR_CAPITAL_ALLOCATION,
        SALARY,
        PAY_FOR_SALARY,
        PAY_FOR_LINKPAY,
        PAY_FOR_AGENTPAY
    }

}
