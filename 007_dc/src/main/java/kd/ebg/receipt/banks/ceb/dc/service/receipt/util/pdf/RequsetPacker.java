/*
 * Builds the b2e005023 receipt request in a single pass. The two short overloads fix the operation
 * type, page and count, then call the seven-argument method. That method reads CifNo and UserID
 * from the config of the given login, makes a fresh batch ID and a client patch ID, works out
 * BeginNum from the page number and writes the whole Transaction document. The page size of 50 is
 * written into BeginNum here and also into the next-page test in ResponseParser.detailParser, so
 * both must change together.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * @Description 报文封装
 */
public class RequsetPacker {

    /**
     * 按交易日期分页查询回单列表
     *
     * @Param: String accNo  查询交易账号
     * @return: java.lang.String
     */
    public static String receiptPack(int searchCount, String accNo, LocalDate transDate, String bankLoginId) {

        // Date query: operation "0", 50 records per page and an empty bill number. searchCount is
        // a 1-based page number, so page 1 gives BeginNum 1 and page 3 gives 101.
        return receiptPack("0", searchCount, "50", "", accNo, transDate, bankLoginId);


    }



    /**
     * 下载单个回单
     *
     * @Param: String billNumber “交易流水”
     * @return: java.lang.String 请求报文
     */
    public static String receiptPack(String billNumber, String accNo, LocalDate transDate, String bankLoginId) {
        // Single-receipt query: operation "1", page 1 and QueryNum "1", so BeginNum is 1.
        return receiptPack("1", 1, "1", billNumber, accNo, transDate, bankLoginId);


    }

    /**
     * 下载回单
     *
     * @Param: String operationType：操作类型，0：根据交易日期查询，1：根据交易流水查询
     * @Param: int searchCount：当前查询页数，每页50条
     * @Param: String queryNum：查询个数
     * @Param: String billNumber：交易流水
     * @Param: String accNo 账号
     * @return: java.lang.String
     */

    public static String receiptPack(String operationType,
                                     int searchCount,
                                     String queryNum,
                                     String billNumber,
                                     String accNo, LocalDate transDate, String bankLoginId) {

        // Config is looked up by the explicit bankLoginId, not through EBContext as in OFDPacker.
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cifNo = config.cifNo;
        String userId = config.userID;
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // JnlDate and JnlTime come from separate reads of the clock, and createBatchID reads it
        // once more.
        String JnlDate = LocalDateUtil.formatDate(LocalDateTime.now());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmmss");
        String JnlTime = formatter.format(LocalDateTime.now());
        // A new batch ID is made for each request; ClientPatchID is that ID plus the page number
        // padded to four digits.
        String batchID = createBatchID(cifNo);
        String clientPatchID = createClientPatchID(batchID, searchCount);
        // BeginNum = (searchCount - 1) * 50 + 1; for example, page 2 gives 51. Page 0 would give
        // -49, so pages start at 1.
        String BeginNum = String.valueOf((searchCount - 1) * 50 + 1);

        Element root = JDomExtUtils.createRoot("Transaction");
        Element systemHead = JDomUtils.addChild(root, "SystemHead");
        // Language is sent empty here, while OFDPacker sends zh_CN.
        JDomUtils.addChild(systemHead, "Language", "");
        JDomUtils.addChild(systemHead, "Encodeing", "");
        JDomUtils.addChild(systemHead, "Version", "");
        JDomUtils.addChild(systemHead, "ServiceName", "");
        JDomUtils.addChild(systemHead, "CifNo", cifNo);
        JDomUtils.addChild(systemHead, "UserID", userId);
        JDomUtils.addChild(systemHead, "SyMacFlag", "");
        JDomUtils.addChild(systemHead, "MAC", "");
        JDomUtils.addChild(systemHead, "SyPinFlag", "");
        JDomUtils.addChild(systemHead, "PinSeed", "");
        JDomUtils.addChild(systemHead, "LicenseId", "");
        JDomUtils.addChild(systemHead, "Flag", "");
        JDomUtils.addChild(systemHead, "Note", "");
        Element transHead = JDomUtils.addChild(root, "TransHead");
        // Both overloads send the same transaction code; only OperationType, BillNumber and the
        // counts differ.
        JDomUtils.addChild(transHead, "TransCode", "b2e005023");
        JDomUtils.addChild(transHead, "BatchID", batchID);
        JDomUtils.addChild(transHead, "JnlDate", JnlDate);
        JDomUtils.addChild(transHead, "JnlTime", JnlTime);
        Element transContent = JDomUtils.addChild(root, "TransContent");
        Element reqData = JDomUtils.addChild(transContent, "ReqData");
        JDomUtils.addChild(reqData, "ClientPatchID", clientPatchID);
        JDomUtils.addChild(reqData, "OperationType", operationType);
        // For date queries billNumber is "", so an empty BillNumber element is sent.
        JDomUtils.addChild(reqData, "BillNumber", billNumber);
        JDomUtils.addChild(reqData, "ActNo", accNo);
        JDomUtils.addChild(reqData, "BeginDate", transDateStr);
        JDomUtils.addChild(reqData, "EndDate", transDateStr);
        JDomUtils.addChild(reqData, "BeginAmount", "");
        JDomUtils.addChild(reqData, "EndAmount", "");
        JDomUtils.addChild(reqData, "BeginNum", BeginNum);
        JDomUtils.addChild(reqData, "QueryNum", queryNum);
        String request = JDomUtils.doc2StrGBK(new Document(root));
        return request;
    }


    /**
     * CEB规则：客户号+日期+8位序列号
     *
     * @return: java.lang.String
     */
    public static String createBatchID(String cifNo) {
        // Keeps the last eight characters of the generated sequence; a sequence shorter than eight
        // characters would throw StringIndexOutOfBoundsException.
        String radomNum_8 = Sequence.genSequence();
        radomNum_8 = radomNum_8.substring(radomNum_8.length() - 8);
        String JnlDate = LocalDateUtil.formatDate(LocalDateTime.now());
        // Batch ID is the customer number, then the formatted current date, then the eight
        // sequence characters.
        return cifNo + JnlDate + radomNum_8;
    }
    /**
     * @Param: String  batchID, int index
     * CEB规则,批次号+4位序号
     * @return: java.lang.String
     */
    public static String createClientPatchID(String batchID, int index) {
        // Left-pads index with zeros up to four characters: 7 becomes "0007" and 123 becomes
        // "0123". An index with five or more digits, such as 12345, is appended unchanged.
        String str = "" + index;
        for (int i = 4 - str.length(); i > 0; i--) {
            str = "0" + str;
        }
        return batchID + str;

    }
}
