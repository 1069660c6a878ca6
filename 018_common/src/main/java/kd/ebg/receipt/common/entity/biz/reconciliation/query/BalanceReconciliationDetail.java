/*
 * Describes one balance reconciliation statement, with its file location and upload name, the
 * account, statement and protocol numbers, the year-month and free text. All fields but the upload
 * flag are strings that default to null. Accessors store and return values without checking them.
 */
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import java.io.Serializable;

public class BalanceReconciliationDetail implements Serializable {

    private String filePath;//文件地址
    /**
     * A primitive int, so it reads 0 when never set rather than null like the string fields; this
     * class gives no meaning to any particular value.
     */
    private int uploadFlag;//上传标志
    /**
     * Kept apart from filePath, so the uploaded file name need not match the stored file's
     * location.
     */
    private String uploadFileName;//对账单上传文件名称
    private String accNo;//账号
    private String reconciliationNo;//对账单号
    private String reconciliationProtocolNo;//对账协议号
    private String reconciliationYearMonth;//对账年月
    private String explanation;//说明
    /**
     * Extra data as one unparsed string with no structure imposed here.
     */
    private String extData;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getReconciliationNo() {
        return reconciliationNo;
    }

    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    public String getReconciliationProtocolNo() {
        return reconciliationProtocolNo;
    }

    public void setReconciliationProtocolNo(String reconciliationProtocolNo) {
        this.reconciliationProtocolNo = reconciliationProtocolNo;
    }

    public String getReconciliationYearMonth() {
        return reconciliationYearMonth;
    }

    public void setReconciliationYearMonth(String reconciliationYearMonth) {
        this.reconciliationYearMonth = reconciliationYearMonth;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
