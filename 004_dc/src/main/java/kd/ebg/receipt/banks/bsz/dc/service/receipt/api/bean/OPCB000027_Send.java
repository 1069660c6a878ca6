/*
 * Two request fields, RECEIPT_NO and ACCT_NO. Their getters' JSONField names fix the JSON keys to
 * the field names as written. Neither value is checked here.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPCB000027_Send {
    String RECEIPT_NO;
    String ACCT_NO;

    @JSONField(name = "ACCT_NO")
    public String getACCT_NO() {
        return ACCT_NO;
    }

    public void setACCT_NO(String ACCT_NO) {
        this.ACCT_NO = ACCT_NO;
    }

    @JSONField(name = "RECEIPT_NO")
    public String getRECEIPT_NO() {
        return RECEIPT_NO;
    }

    public void setRECEIPT_NO(String RECEIPT_NO) {
        this.RECEIPT_NO = RECEIPT_NO;
    }
}
