/*
 * Holds one of the day's transaction details as text fields. RequestPacker.todayReceiptRequest
 * sends its HostTrace as SeqNO to ask for that transaction's receipt.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 *  描述：当日交易明细信息
 */
public class DetailInfo {
    /**
     * Used as the SeqNO element of the today's-receipt request.
     */
    private String HostTrace;    //交易流水号
    private String TranAmount;   //交易金额
    private String DcFlag;       //借贷标识
    private String AbstractStr;  //交易摘要
    private String EndFlag;      //结束标志

    public String getHostTrace() {
        return HostTrace;
    }

    public void setHostTrace(String hostTrace) {
        HostTrace = hostTrace;
    }

    public String getTranAmount() {
        return TranAmount;
    }

    public void setTranAmount(String tranAmount) {
        TranAmount = tranAmount;
    }

    public String getDcFlag() {
        return DcFlag;
    }

    public void setDcFlag(String dcFlag) {
        DcFlag = dcFlag;
    }

    public String getAbstractStr() {
        return AbstractStr;
    }

    public void setAbstractStr(String abstractStr) {
        AbstractStr = abstractStr;
    }

    public String getEndFlag() {
        return EndFlag;
    }

    public void setEndFlag(String endFlag) {
        EndFlag = endFlag;
    }
}
