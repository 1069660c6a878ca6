/*
 * Stores one JSON text tied to a receipt detail through receiptDetailId, together with a customer
 * number and create and modify times, through plain getter/setter pairs.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDateTime;

public class ReceiptJson {

    /**
     * Boxed Long, so an unsaved object can carry a null id, unlike the primitive ids in
     * DownloadListDetail and DownloadListTask.
     */
    private Long id;
    private String customNo;
    private String receiptDetailId;
    /**
     * Kept as raw text with no parsing; unlike DownloadListDetail.setOfdJson, setting it fills no
     * other field.
     */
    private String json;

    private LocalDateTime modifytime;
    private LocalDateTime createtime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public String getReceiptDetailId() {
        return receiptDetailId;
    }

    public void setReceiptDetailId(String receiptDetailId) {
        this.receiptDetailId = receiptDetailId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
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
