/*
 * Holds one download task's transaction date, a completion flag and its receipt details, with the
 * task id kept out of JSON by Jackson's JsonIgnore.
 */
package kd.ebg.receipt.business.receipt.query;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.business.receipt.bank.ReceiptDetail;

public class ReceiptResult {

    /**
     * Kept only for in-process linking to the task; Jackson skips this field when serialising and
     * deserialising.
     */
    @JsonIgnore
    private Long refID;
    private LocalDate transDate;
    private Integer completeFlas;
    private List<ReceiptDetail> details;

    public Long getRefID() {
        return refID;
    }

    public void setRefID(Long refID) {
        this.refID = refID;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public Integer getCompleteFlas() {
        return completeFlas;
    }

    public void setCompleteFlas(Integer completeFlas) {
        this.completeFlas = completeFlas;
    }

    public List<ReceiptDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReceiptDetail> details) {
        this.details = details;
    }
}
