/*
 * Holds one receipt row read from a ReceiptQry reply: account, transaction date, journal number,
 * amount and PDF file name, all kept as raw strings. ReponsePars.detailParser fills it, and the
 * class has no logic of its own.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.info;

public class DetailInfo {

    private String ACNO;// 客户账号
    private String TRANSDATE;// 交易日期
    private String JNLNO;// 交易流水号
    private String AMOUNT;// 发生金额
    /**
     * Set by detailParser to acNo, then hisJnlNo, then ".pdf", with no separator; account "100"
     * and hisJnlNo "55" give "10055.pdf".
     */
    private String PDFFILENAME;

    public String getACNO() {
        return ACNO;
    }

    public void setACNO(String ACNO) {
        this.ACNO = ACNO;
    }

    public String getTRANSDATE() {
        return TRANSDATE;
    }

    public void setTRANSDATE(String TRANSDATE) {
        this.TRANSDATE = TRANSDATE;
    }

    public String getJNLNO() {
        return JNLNO;
    }

    public void setJNLNO(String JNLNO) {
        this.JNLNO = JNLNO;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getPDFFILENAME() {
        return PDFFILENAME;
    }

    public void setPDFFILENAME(String PDFFILENAME) {
        this.PDFFILENAME = PDFFILENAME;
    }
}
