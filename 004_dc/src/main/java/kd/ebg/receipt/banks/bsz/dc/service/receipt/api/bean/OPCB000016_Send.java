/*
 * Holds the request fields for OPCB000016: an account, a start and end date, and paging values.
 * Each getter's JSONField name fixes the JSON key to the field name as written.
 * Packer.getSendObject flattens a body bean into a Map through its getters, so these keys are the
 * ones that end up in the sent map.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * OPCB000016 json请求报文
 */
public class OPCB000016_Send {
    String ACCT_NO;
    String START_DATE;
    String END_DATE;
    /**
     * Both paging values are Strings, so they are serialized as JSON text rather than numbers, and
     * nothing here checks that they are positive.
     */
    String CURRENT_PAGE;
    String PAGE_ROW_COUNT;
    @JSONField(name = "ACCT_NO")
    public String getACCT_NO() {
        return ACCT_NO;
    }

    public void setACCT_NO(String ACCT_NO) {
        this.ACCT_NO = ACCT_NO;
    }

    @JSONField(name = "START_DATE")
    public String getSTART_DATE() {
        return START_DATE;
    }

    public void setSTART_DATE(String START_DATE) {
        this.START_DATE = START_DATE;
    }

    @JSONField(name = "END_DATE")
    public String getEND_DATE() {
        return END_DATE;
    }

    public void setEND_DATE(String END_DATE) {
        this.END_DATE = END_DATE;
    }

    @JSONField(name = "CURRENT_PAGE")
    public String getCURRENT_PAGE() {
        return CURRENT_PAGE;
    }

    public void setCURRENT_PAGE(String CURRENT_PAGE) {
        this.CURRENT_PAGE = CURRENT_PAGE;
    }

    @JSONField(name = "PAGE_ROW_COUNT")
    public String getPAGE_ROW_COUNT() {
        return PAGE_ROW_COUNT;
    }

    public void setPAGE_ROW_COUNT(String PAGE_ROW_COUNT) {
        this.PAGE_ROW_COUNT = PAGE_ROW_COUNT;
    }
}
