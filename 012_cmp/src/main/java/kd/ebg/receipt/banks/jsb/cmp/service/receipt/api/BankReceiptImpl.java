/*
 * Runs the bank exchange that requests one account's receipt zip file for one day. pack builds an
 * XML request with the transaction code and a fresh sequence number, serialises it as GB2312 text,
 * and frames it through buildCommonMsg with a ten-digit zero-padded byte length and a
 * two-character transaction flag. recv passes the received text through Parser.parseRecvMsg. parse
 * reads the response code from the XML, fails on anything but 0_0000, and otherwise returns the
 * body's file_name text.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt.api;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.jsb.cmp.util.Packer;
import kd.ebg.receipt.banks.jsb.cmp.util.Parser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.jdom2.Document;
import org.jdom2.Element;

public class BankReceiptImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        // The head carries the same transaction code literal that getBizCode returns.
        Element root = Packer.buildHead("0000301T038A9032", Sequence.genSequence());
        Element body = (Element) JDomUtils.getUnNullChildElement(root, "body");
        JDomUtils.addChild(body, "acctNo", bankReceiptRequest.getAccNo());
        // The query date is written as year, month and day digits with no separators.
        JDomUtils.addChild(body, "queryDate", bankReceiptRequest.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // reserved is sent as an empty element.
        JDomUtils.addChild(body, "reserved", "");
        String xml = JDomUtils.doc2StrGB2312(new Document(root));
        logger.info("正在发送请求报文>>>>>>>>", xml);

        return buildCommonMsg(xml);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {

        logger.info("接收请求报文>>>>>>>>{}", responseStr);
        // The reply is decoded as GB2312, the same encoding pack uses to serialise the request
        // document.
        Document document = JDomUtils.str2Doc(responseStr, "GB2312");
        Element root = document.getRootElement();
        BankResponse bankResponse = Parser.parser(root);

        // The comparison ignores case. Any other code, including a null one, raises a service
        // exception that carries the bank's code and message.
        if (!"0_0000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银企请求下载回单ZIP文件失败，错误码：%1$s错误信息：%2$s",
                    "BankReceiptImpl_3", "ebg-receipt-banks-jsb-cmp", new Object[0]
            ), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }

        Element body = root.getChild("body");
        String zipFileName = body.getChildTextTrim("file_name");
        logger.info("获取到的文件名为>>>>>>>>{}", zipFileName);
        return BankReceiptResponseEB.success(zipFileName);
    }

    /**
     * 为上行报文加上长度前缀及交易标识
     *
     * @param xmlStr 报文体
     * @return msg
     */
    public static String buildCommonMsg(String xmlStr) {
        int length = getLength(xmlStr);
        StringBuilder buffer = new StringBuilder();
        // The prefix counts the body's bytes plus the two flag characters appended next. For
        // example, a 300-byte body gives 302, which is padded to 0000000302.
        buffer.append(formatLen(Integer.toString(length + 2), 10));
        buffer.append("00");// 正常交易，送00，冲正交易，送01
        buffer.append(xmlStr);
        return buffer.toString();
    }

    /**
     * 格式化字符串长度,左补0
     *
     * @param orgStr 要格式化的字符串
     * @param expectedLength 格式化后的字符串长度
     * @return 格式化成功的字符串,出错时返回空串
     */
    public static String formatLen(String orgStr, int expectedLength) {
        try {
            String encoding = RequestContextUtils.getCharset();
            return StringFormater.formatLen(orgStr, expectedLength, true, '0', encoding);
        } catch (Exception e) {
            logger.info("格式化字符串出错，", e);
            return "";
        }

    }

    /**
     * 按当前字符集获取报文的字节长度
     *
     * @param msg 报文
     * @return length,出错时返回0
     */
    public static int getLength(String msg) {
        String encoding = RequestContextUtils.getCharset();
        try {
            // The length is counted in bytes of the request charset, so a character that encodes
            // to two bytes counts twice.
            int length = msg.getBytes(encoding).length;
            return length;
        } catch (Exception e) {
            logger.info("获取报文头+报文体长度是出错，", e);
            return 0;
        }
    }


    @Override
    public String getDeveloper() {
        return "dev_a";
    }

    @Override
    public String getBizCode() {
        return "0000301T038A9032";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("银企下载回单ZIP文件", "BankReceiptImpl_2",
                "ebg-receipt-banks-jsb-cmp", new Object[0]);
    }

    @Override
    public String recv(InputStream inputStream) {
        // The text read by the base implementation is passed to Parser.parseRecvMsg, and that
        // method's result is what this class returns.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }


}
