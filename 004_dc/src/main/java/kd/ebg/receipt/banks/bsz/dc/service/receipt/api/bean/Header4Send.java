/*
 * Carries the header values that Packer.setHeader4Send fills in and that Packer.getSendObject
 * turns into JSON keys merged into the outgoing map. Each getter's JSONField name pins the key to
 * the field name exactly as written, so the upper-case keys and the mixed-case transCode keep
 * their spelling. Every field is a String and nothing here checks or formats a value.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Header4Send {
    String CONSUMER_SEQ_NO;
    String HOST_NO;
    String TRAN_DATE;
    String TRAN_TIMESTAMP;
    String SERVICE_CODE;
    String transCode;

    /**
     * Only the getters carry JSONField names, and JSONObject.toJSON in Packer reads through them.
     * The setters are unannotated and only assign.
     */
    @JSONField(name = "CONSUMER_SEQ_NO")
    public String getCONSUMER_SEQ_NO() {
        return CONSUMER_SEQ_NO;
    }

    public void setCONSUMER_SEQ_NO(String CONSUMER_SEQ_NO) {
        this.CONSUMER_SEQ_NO = CONSUMER_SEQ_NO;
    }
    @JSONField(name = "HOST_NO")
    public String getHOST_NO() {
        return HOST_NO;
    }

    public void setHOST_NO(String HOST_NO) {
        this.HOST_NO = HOST_NO;
    }

    @JSONField(name = "TRAN_DATE")
    public String getTRAN_DATE() {
        return TRAN_DATE;
    }

    public void setTRAN_DATE(String TRAN_DATE) {
        this.TRAN_DATE = TRAN_DATE;
    }

    @JSONField(name = "TRAN_TIMESTAMP")
    public String getTRAN_TIMESTAMP() {
        return TRAN_TIMESTAMP;
    }

    public void setTRAN_TIMESTAMP(String TRAN_TIMESTAMP) {
        this.TRAN_TIMESTAMP = TRAN_TIMESTAMP;
    }

    @JSONField(name = "SERVICE_CODE")
    public String getSERVICE_CODE() {
        return SERVICE_CODE;
    }

    public void setSERVICE_CODE(String SERVICE_CODE) {
        this.SERVICE_CODE = SERVICE_CODE;
    }

    @JSONField(name = "transCode")
    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }
}
