/*
 * Record of a detail sync for one account and date. It holds the ids, the account number, the sync
 * date, the insert and update times, and a detail count. Only detailCount can be read back through
 * a getter, and every other field has a setter only.
 */
package kd.ebg.receipt.common.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class DetailSyncRecord {
    private String accNo;
    private String customID;
    /**
     * An int that reads 0 until set. Nothing stops a negative count from being stored.
     */
    private int detailCount;
    private String id;
    private LocalDateTime insertTime;
    /**
     * A LocalDate with no time part, while the insert and update stamps are LocalDateTime values.
     */
    private LocalDate syncDate;
    private LocalDateTime updateTime;

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }
}
