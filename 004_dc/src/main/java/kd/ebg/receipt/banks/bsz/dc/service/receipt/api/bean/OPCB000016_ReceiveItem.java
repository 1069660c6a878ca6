/*
 * Holds one entry of the RECEIPT_ARRAY list in an OPCB000016_Receive response. Every value is a
 * String, including the amount and the date, so any number or date handling happens outside this
 * class. The JSONField name on each field equals the field name, which keeps the upper-case JSON
 * keys matched when a response is read into this type.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPCB000016_ReceiveItem {
    @JSONField(name="RECEIPT_NO")
    String RECEIPT_NO;
    @JSONField(name="TRAN_DATE")
    String TRAN_DATE;
    @JSONField(name="CORE_SEQ_NO")
    String CORE_SEQ_NO;
    /**
     * The flag is stored as the raw response text, and this class does no mapping of its values.
     */
    @JSONField(name="DR_CR_FLAG")
    String DR_CR_FLAG;
    /**
     * The amount stays as text, so whatever digits the response sent are kept unchanged until a
     * caller converts them.
     */
    @JSONField(name="TRAN_AMT")
    String TRAN_AMT;
    @JSONField(name="CERT_TYPE")
    String CERT_TYPE;
    @JSONField(name="CERT_NO")
    String CERT_NO;
    @JSONField(name="COUNTER_ACCT_NO")
    String COUNTER_ACCT_NO;
    @JSONField(name="COUNTER_ACCT_NAME")
    String COUNTER_ACCT_NAME;
    /**
     * Like every other field here, this count is a String rather than a number.
     */
    @JSONField(name="CERTF_DL_CNT")
    String CERTF_DL_CNT;
    @JSONField(name="VERIFY_NO")
    String VERIFY_NO;
    @JSONField(name="BUSS_TYPE")
    String BUSS_TYPE;
    @JSONField(name="ACCT_NO")
    String ACCT_NO;
    @JSONField(name="WAGES_PAYING_FLAG")
    String WAGES_PAYING_FLAG;

    /**
     * The getters and setters only read and write fields. A field that is null means its key was
     * absent or null in the response.
     */
    public String getRECEIPT_NO() {
        return RECEIPT_NO;
    }

    public void setRECEIPT_NO(String RECEIPT_NO) {
        this.RECEIPT_NO = RECEIPT_NO;
    }

    public String getTRAN_DATE() {
        return TRAN_DATE;
    }

    public void setTRAN_DATE(String TRAN_DATE) {
        this.TRAN_DATE = TRAN_DATE;
    }

    public String getCORE_SEQ_NO() {
        return CORE_SEQ_NO;
    }

    public void setCORE_SEQ_NO(String CORE_SEQ_NO) {
        this.CORE_SEQ_NO = CORE_SEQ_NO;
    }

    public String getDR_CR_FLAG() {
        return DR_CR_FLAG;
    }

    public void setDR_CR_FLAG(String DR_CR_FLAG) {
        this.DR_CR_FLAG = DR_CR_FLAG;
    }

    public String getTRAN_AMT() {
        return TRAN_AMT;
    }

    public void setTRAN_AMT(String TRAN_AMT) {
        this.TRAN_AMT = TRAN_AMT;
    }

    public String getCERT_TYPE() {
        return CERT_TYPE;
    }

    public void setCERT_TYPE(String CERT_TYPE) {
        this.CERT_TYPE = CERT_TYPE;
    }

    public String getCERT_NO() {
        return CERT_NO;
    }

    public void setCERT_NO(String CERT_NO) {
        this.CERT_NO = CERT_NO;
    }

    public String getCOUNTER_ACCT_NO() {
        return COUNTER_ACCT_NO;
    }

    public void setCOUNTER_ACCT_NO(String COUNTER_ACCT_NO) {
        this.COUNTER_ACCT_NO = COUNTER_ACCT_NO;
    }

    public String getCOUNTER_ACCT_NAME() {
        return COUNTER_ACCT_NAME;
    }

    public void setCOUNTER_ACCT_NAME(String COUNTER_ACCT_NAME) {
        this.COUNTER_ACCT_NAME = COUNTER_ACCT_NAME;
    }

    public String getCERTF_DL_CNT() {
        return CERTF_DL_CNT;
    }

    public void setCERTF_DL_CNT(String CERTF_DL_CNT) {
        this.CERTF_DL_CNT = CERTF_DL_CNT;
    }

    public String getVERIFY_NO() {
        return VERIFY_NO;
    }

    public void setVERIFY_NO(String VERIFY_NO) {
        this.VERIFY_NO = VERIFY_NO;
    }

    public String getBUSS_TYPE() {
        return BUSS_TYPE;
    }

    public void setBUSS_TYPE(String BUSS_TYPE) {
        this.BUSS_TYPE = BUSS_TYPE;
    }

    public String getACCT_NO() {
        return ACCT_NO;
    }

    public void setACCT_NO(String ACCT_NO) {
        this.ACCT_NO = ACCT_NO;
    }

    public String getWAGES_PAYING_FLAG() {
        return WAGES_PAYING_FLAG;
    }

    public void setWAGES_PAYING_FLAG(String WAGES_PAYING_FLAG) {
        this.WAGES_PAYING_FLAG = WAGES_PAYING_FLAG;
    }
}
