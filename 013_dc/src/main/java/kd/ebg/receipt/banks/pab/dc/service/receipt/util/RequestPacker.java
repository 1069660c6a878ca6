/*
 * Builds PAB_DC request messages. Each builder makes a compact GBK XML body for one query and
 * hands it to getRequestHeadPacker. That method puts a fixed-width header in front, built field by
 * field with fomatField (space-filled) and fomatFieldNumber (zero-filled). The header reads
 * enterprise and operator codes from PABDCCommConfig for the bank login in EBContext, so that
 * login must be set before any builder is called.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.pab.dc.service.receipt.PABDCCommConfig;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Element;

public class RequestPacker {

    /**
     * Asks for the receipt list of one account on one date, with BsnCode fixed and the page flag
     * "0".
     */
    public static String receiptDetailRequest(String transCode, String accNo, String transDate) throws Exception {

        // Becomes the requester serial in the header.
        String bankRequestSeq = Sequence.genSequence();

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "QueryDate", transDate);
        JDomUtils.addChild(result, "Account", accNo);
        JDomUtils.addChild(result, "BsnCode", "recipt");

        // The header's length field is computed from this exact string, so it must be the final
        // serialized body.
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

    /**
     * Download request for one receipt file. TradeSn and the header serial each come from a
     * separate genSequence call.
     */
    public static String receiptDownloadRequest(String FileName, String RandomPwd) throws Exception {
        Element Result = new Element("Result");
        JDomExtUtils.addChild(Result, "TradeSn", Sequence.genSequence() + "");
        JDomExtUtils.addChild(Result, "FileName", FileName);
        JDomExtUtils.addChild(Result, "FilePath", "");
        JDomExtUtils.addChild(Result, "RandomPwd", RandomPwd);
        JDomExtUtils.addChild(Result, "SignData", "");
        JDomExtUtils.addChild(Result, "HashData", "");

        String xmlStr = JDomUtils.e2Str(Result, "", "GBK", false);

        // Sends trade code FILE03 with pageNum "1" rather than "0".
        return getRequestHeadPacker(Sequence.genSequence() + "", "FILE03", xmlStr, "1");
    }


    public static String getRequestHeadPacker(String reqNo, String tradeCode, String xmlStr, String pageNum) throws Exception {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // Configuration is resolved per bank login, so different logins can send different
        // enterprise and operator codes.
        PABDCCommConfig commConfig = EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLoginId);
        String enterpriseCode = commConfig.getEnterpriseCode();
        String operatorCode = commConfig.getOperatorCode();

        StringBuilder sb = new StringBuilder();
        fomatField(sb, ResManager.loadKDString("报文类别编号", "RequestPacker_0", "ebg-receipt-banks-pab-dc", new Object[0]), "A00101", 6);
        fomatField(sb, ResManager.loadKDString("报文编码", "RequestPacker_1", "ebg-receipt-banks-pab-dc", new Object[0]), "01", 2);

        fomatField(sb, ResManager.loadKDString("报文发送协议", "RequestPacker_2", "ebg-receipt-banks-pab-dc", new Object[0]), "01", 2);

        fomatField(sb, ResManager.loadKDString("企业银企直连标准代码", "RequestPacker_3", "ebg-receipt-banks-pab-dc", new Object[0]), enterpriseCode, 20);
        // Length counts GBK bytes, not characters: a body of 10 ASCII characters plus 2 Chinese
        // characters gives 14.
        int xmlLeng = BytesReader.encode(xmlStr, "GBK").length;
        fomatFieldNumber(sb, ResManager.loadKDString("接收报文长度", "RequestPacker_4", "ebg-receipt-banks-pab-dc", new Object[0]), String.valueOf(xmlLeng), 10);

        fomatField(sb, ResManager.loadKDString("交易码", "RequestPacker_5", "ebg-receipt-banks-pab-dc", new Object[0]), tradeCode, 6);

        fomatField(sb, ResManager.loadKDString("操作员代码", "RequestPacker_6", "ebg-receipt-banks-pab-dc", new Object[0]), operatorCode, 5);

        fomatField(sb, ResManager.loadKDString("服务类型", "RequestPacker_7", "ebg-receipt-banks-pab-dc", new Object[0]), "01", 2);

        fomatField(sb, ResManager.loadKDString("交易日期", "RequestPacker_8", "ebg-receipt-banks-pab-dc", new Object[0]), new SimpleDateFormat("yyyyMMdd").format(new Date()), 8);

        fomatField(sb, ResManager.loadKDString("交易时间", "RequestPacker_9", "ebg-receipt-banks-pab-dc", new Object[0]), new SimpleDateFormat("HHmmss").format(new Date()), 6);

        fomatField(sb, ResManager.loadKDString("请求方系统流水号", "RequestPacker_10", "ebg-receipt-banks-pab-dc", new Object[0]), reqNo, 20);

        // Return code and description are sent blank.
        fomatField(sb, ResManager.loadKDString("返回码", "RequestPacker_11", "ebg-receipt-banks-pab-dc", new Object[0]), "", 6);

        fomatField(sb, ResManager.loadKDString("返回描述", "RequestPacker_12", "ebg-receipt-banks-pab-dc", new Object[0]), "", 100);

        fomatField(sb, ResManager.loadKDString("后续包标志", "RequestPacker_13", "ebg-receipt-banks-pab-dc", new Object[0]), pageNum, 1);

        // The same pageNum text fills the 1-byte continuation flag and the 3-byte request count.
        fomatFieldNumber(sb, ResManager.loadKDString("请求次数", "RequestPacker_14", "ebg-receipt-banks-pab-dc", new Object[0]), String.valueOf(pageNum), 3);

        fomatField(sb, ResManager.loadKDString("签名标识", "RequestPacker_15", "ebg-receipt-banks-pab-dc", new Object[0]), "0", 1);

        fomatField(sb, ResManager.loadKDString("签名数据包格式", "RequestPacker_16", "ebg-receipt-banks-pab-dc", new Object[0]), "1", 1);

        fomatField(sb, ResManager.loadKDString("签名算法", "RequestPacker_17", "ebg-receipt-banks-pab-dc", new Object[0]), "RSA-SHA1", 12);

        // Signature flag "0" goes with a signature length of ten zeros.
        fomatField(sb, ResManager.loadKDString("签名数据长度", "RequestPacker_18", "ebg-receipt-banks-pab-dc", new Object[0]), "0000000000", 10);

        fomatField(sb, ResManager.loadKDString("附件数目", "RequestPacker_19", "ebg-receipt-banks-pab-dc", new Object[0]), "0", 1);

        // Field widths add up to 222 bytes, and the XML body follows straight after.
        sb.append(xmlStr);
        return sb.toString();
    }

    /**
     * 格式化字段
     */
    public static void fomatField(StringBuilder sb, String fieldName, String fieldValue, int fixLen) throws Exception {
        // Pads fieldValue with spaces to fixLen GBK bytes. Only an encoding failure is rewrapped,
        // with the field name in the message.
        String formatedValue = "";
        try {
            formatedValue = EBGStringUtils.formatLen(fieldValue, fixLen, false, ' ', "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new Exception(String.format(ResManager.loadKDString("格式化'%1$s'字段异常.%2$s", "RequestPacker_22",
                    "ebg-receipt-banks-pab-dc", new Object[0]), fieldName, e.getMessage()), e);
        }
        sb.append(formatedValue);
    }

    public static void fomatFieldNumber(StringBuilder sb, String fieldName, String fieldValue, int fixLen) throws Exception {
        String formatedValue = "";
        try {
            // Unlike fomatField, passes true and the fill character '0' to formatLen.
            formatedValue = EBGStringUtils.formatLen(fieldValue, fixLen, true, '0', "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new Exception(String.format(ResManager.loadKDString("格式化'%1$s'字段异常.%2$s", "RequestPacker_22", "ebg-receipt-banks-pab-dc", new Object[0]), fieldName, e.getMessage()), e);
        }
        sb.append(formatedValue);
    }

    /**
     * Asks for one page of up to 100 RMB transactions on a single day, with BeginDate equal to
     * EndDate. PageNo is sent as decimal text.
     */
    public static String detailRequest(String transCode, String accNo, String transDate, int PageNo) throws Exception {
        String bankRequestSeq = Sequence.genSequence() + "";

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "AcctNo", accNo);
        JDomUtils.addChild(result, "CcyCode", "RMB");
        JDomUtils.addChild(result, "BeginDate", transDate);
        JDomUtils.addChild(result, "EndDate", transDate);
        JDomUtils.addChild(result, "PageNo", String.valueOf(PageNo));
        JDomUtils.addChild(result, "PageSize", "100");
        JDomUtils.addChild(result, "Reserve", "");
        JDomUtils.addChild(result, "OrderMode", "");
        JDomUtils.addChild(result, "BankTranFlowNo", "");
        JDomUtils.addChild(result, "OppAcctNo", "");

        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

    /**
     * Asks for the receipt of one transaction, found by account and host trace. StartRecord and
     * RecordNum are left empty.
     */
    public static String todayReceiptRequest(String transCode, String accNo, DetailInfo info) throws Exception {
        String bankRequestSeq = Sequence.genSequence() + "";

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "Account", accNo);
        JDomUtils.addChild(result, "SeqNO", info.getHostTrace());
        JDomUtils.addChild(result, "StartRecord", "");
        JDomUtils.addChild(result, "RecordNum", "");

        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

}
