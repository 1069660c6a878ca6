/*
 * Holds one entry of the bank's receipt index as a mutable bean. ReceiptIndexMessage fills it from
 * each index Record, then sends logNo as the download number and copies receiptNo, accNo, tranDate
 * and txAmount onto the downloaded file info.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz;

import java.math.BigDecimal;
import java.time.LocalDate;

public class CCBReceiptNode {
    /**
     * Filled from LOG_NO. A _NNNN suffix is added when LOG_NO plus amount repeats within one
     * response page, and the value is copied onto the matching downloaded file.
     */
    private String receiptNo;
    private LocalDate tranDate;

    /**
     * Filled from INNER_NO. getDownloadFileInfos skips nodes where it is empty and otherwise sends
     * it in DOWNLOAD_NOS.
     */
    private String logNo;
    private boolean crCode;
    /**
     * Zero when TX_AMT is absent. It must be non-null by the time getDownloadFileInfos calls
     * toString on it.
     */
    private BigDecimal txAmount;
    private String accNo;

    private String oppAccNo;

    //交易明细单号
    private String tradeDetailId;

    //借贷标志
    private String dbtCrDrcCd;

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public LocalDate getTranDate() {
        return tranDate;
    }

    public void setTranDate(LocalDate tranDate) {
        this.tranDate = tranDate;
    }

    public String getLogNo() {
        return logNo;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public boolean isCrCode() {
        return crCode;
    }

    public void setCrCode(boolean crCode) {
        this.crCode = crCode;
    }

    public BigDecimal getTxAmount() {
        return txAmount;
    }

    public void setTxAmount(BigDecimal txAmount) {
        this.txAmount = txAmount;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getTradeDetailId() {
        return tradeDetailId;
    }

    public void setTradeDetailId(String tradeDetailId) {
        this.tradeDetailId = tradeDetailId;
    }

    public String getDbtCrDrcCd() {
        return dbtCrDrcCd;
    }

    public void setDbtCrDrcCd(String dbtCrDrcCd) {
        this.dbtCrDrcCd = dbtCrDrcCd;
    }
}
