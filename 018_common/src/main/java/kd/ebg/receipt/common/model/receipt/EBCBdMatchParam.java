/*
 * Carries one set of matching parameters linked to an account through refid: separate text for
 * transaction details and for receipts, plus a number and a name. It is a plain bean of fields and
 * getter/setter pairs with no checks or parsing. The format of detailParam and receiptParam is
 * left to the code that reads them.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDateTime;

/**
 * EBC下载回单时，使用备案信息进行匹配的参数
 */
public class EBCBdMatchParam {

    private long id;
    private String number;//编码
    private String name;
    private String detailParam;//流水
    private String receiptParam;//回单
    /**
     * Held as a String here, while DownloadListDetail keeps its refid as a Long, so any conversion
     * between the two is left to the caller.
     */
    private String refid;//备案帐户id

    private LocalDateTime modifytime;
    private LocalDateTime createtime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetailParam() {
        return detailParam;
    }

    public void setDetailParam(String detailParam) {
        this.detailParam = detailParam;
    }

    public String getReceiptParam() {
        return receiptParam;
    }

    public void setReceiptParam(String receiptParam) {
        this.receiptParam = receiptParam;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }
}
