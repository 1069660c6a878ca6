/*
 * Holds one answer to a today's-receipt query, with every value kept as text. The file name and
 * random PDF password match the two parameters of RequestPacker.receiptDownloadRequest. The other
 * three fields give the receipt total and the range of records returned.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

/**
 *  描述：今日回单信息
 */
public class TodayReceiptInfo {
    private String FileName;      //文件名
    private String RandomPwd;     //加密pdf的密码，加密时使用随机口令
    private String Stt;           //回单总数
    private String ReturnBeginNo; //返回范围起始序号
    private String ReturnCount;   //返回记录总量

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    /**
     * Passed as the RandomPwd element when the file is requested for download.
     */
    public String getRandomPwd() {
        return RandomPwd;
    }

    public void setRandomPwd(String randomPwd) {
        RandomPwd = randomPwd;
    }

    public String getStt() {
        return Stt;
    }

    public void setStt(String stt) {
        Stt = stt;
    }

    public String getReturnBeginNo() {
        return ReturnBeginNo;
    }

    public void setReturnBeginNo(String returnBeginNo) {
        ReturnBeginNo = returnBeginNo;
    }

    public String getReturnCount() {
        return ReturnCount;
    }

    public void setReturnCount(String returnCount) {
        ReturnCount = returnCount;
    }
}
