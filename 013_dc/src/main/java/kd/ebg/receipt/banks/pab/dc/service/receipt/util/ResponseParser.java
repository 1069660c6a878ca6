/*
 * Parses replies from the bank's direct-connect service in three shapes: GBK XML pages of
 * statement detail, a fixed-width GBK frame whose header comes before an XML body, and XML lists
 * of receipt files. detailParser appends filtered rows to a list the caller owns and returns a
 * flag, so a caller can page by calling it again until it returns false. responseParser splits a
 * raw frame into return code, message, continuation flag and body text. responseXMLParser chooses
 * a layout by transaction code and hands each record element to parseXml, while todayReceiptParser
 * keeps only a file name and password.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.pab.dc.service.receipt.TodayReceiptInfo;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class ResponseParser {
    /**
     * EndFlag is read once from the root and copied into every row kept. The method returns true
     * only when EndFlag is exactly "N", and false for any other value.
     */
    public static boolean detailParser(List<DetailInfo> result, String detailXML) {
        Element root = JDomExtUtils.str2DocGBK(detailXML).getRootElement();
        String EndFlag = JDomUtils.getUnNullChildText(root, "EndFlag");
        // Rows are the root's "list" children. When there are none, nothing is added to result,
        // but the EndFlag check still decides the return value.
        List<Element> list = JDomExtUtils.getChildrenElement(root,"list");

        list.forEach(e->{
            String TranChannel=  JDomUtils.getUnNullChildText(e, "TranChannel");
            String HostTrace= JDomUtils.getUnNullChildText(e, "HostTrace");
            String TranAmount= JDomUtils.getUnNullChildText(e, "TranAmount");
            String DcFlag= JDomUtils.getUnNullChildText(e, "DcFlag");
            String AbstractStr= JDomUtils.getUnNullChildText(e, "AbstractStr");
            // A row is dropped when its TranChannel equals either of the two listed codes or its
            // AbstractStr is exactly "INT". Every other row is appended in document order.
            if(!"540862".equals(TranChannel)&&!"218540".equals(TranChannel)&&!"INT".equals(AbstractStr)){
                DetailInfo detailInfo = new DetailInfo();
                detailInfo.setEndFlag(EndFlag);
                detailInfo.setHostTrace(HostTrace);
                detailInfo.setTranAmount(TranAmount);
                detailInfo.setDcFlag(DcFlag);
                detailInfo.setAbstractStr(AbstractStr);
                result.add(detailInfo);
            }


        });

        return "N".equals(EndFlag);
    }
    /**
     * Each read consumes its width from where the previous read stopped, so the widths must match
     * the frame layout exactly. One wrong width shifts every later field, including the body.
     */
    public static ReceiptInfo responseParser(String rspStr) {
		ReceiptInfo receiptInfo=new ReceiptInfo();
		byte[] receiveBytes = BytesReader.encode(rspStr, "GBK");
		BytesReader reader = new BytesReader(receiveBytes, "GBK");
		try {
			// header fields are read in order to advance the reader; only some are used
			reader.read(ResManager.loadKDString("报文类别编号","ResponseParser_0","ebg-receipt-banks-pab-dc"), 6);
			reader.read(ResManager.loadKDString("报文编码","ResponseParser_1","ebg-receipt-banks-pab-dc"), 2);
			reader.read(ResManager.loadKDString("通讯协议","ResponseParser_2","ebg-receipt-banks-pab-dc"), 2);
			reader.read(ResManager.loadKDString("企业银企直连标准代码","ResponseParser_3","ebg-receipt-banks-pab-dc"), 20);
			// The body length is captured here but only used after the remaining header is
			// consumed. The widths add up to a 222-character header: 87 up to the requester
			// serial, then 135 from the return code to the attachment count.
			String xmlLenth = reader.read(ResManager.loadKDString("接收报文长度","ResponseParser_4","ebg-receipt-banks-pab-dc"), 10);
			reader.read(ResManager.loadKDString("交易码","ResponseParser_5","ebg-receipt-banks-pab-dc"), 6);
			reader.read(ResManager.loadKDString("操做员代码","ResponseParser_6","ebg-receipt-banks-pab-dc"), 5);
			reader.read(ResManager.loadKDString("服务类型","ResponseParser_7","ebg-receipt-banks-pab-dc"), 2);
			reader.read(ResManager.loadKDString("交易日期","ResponseParser_8","ebg-receipt-banks-pab-dc"), 8);
			reader.read(ResManager.loadKDString("交易时间","ResponseParser_9","ebg-receipt-banks-pab-dc"), 6);
			reader.read(ResManager.loadKDString("请求方系统流水号","ResponseParser_10","ebg-receipt-banks-pab-dc"), 20);

			String returnCode = reader.read(ResManager.loadKDString("返回码","ResponseParser_11","ebg-receipt-banks-pab-dc"), 6);
			String returnMsg = reader.read(ResManager.loadKDString("返回描述","ResponseParser_12","ebg-receipt-banks-pab-dc"), 100);
			String morePackageStr = reader.read(ResManager.loadKDString("后续包标志","ResponseParser_13","ebg-receipt-banks-pab-dc"), 1);
			reader.read(ResManager.loadKDString("请求次数","ResponseParser_14","ebg-receipt-banks-pab-dc"), 3);
			reader.read(ResManager.loadKDString("签名标识","ResponseParser_15","ebg-receipt-banks-pab-dc"), 1);

			reader.read(ResManager.loadKDString("签名数据包格式","ResponseParser_16","ebg-receipt-banks-pab-dc"), 1);
			reader.read(ResManager.loadKDString("签名算法","ResponseParser_17","ebg-receipt-banks-pab-dc"), 12);
			reader.read(ResManager.loadKDString("签名数据长度","ResponseParser_18","ebg-receipt-banks-pab-dc"), 10);
			reader.read(ResManager.loadKDString("附件数目","ResponseParser_19","ebg-receipt-banks-pab-dc"), 1);

			// parseInt throws NumberFormatException for length text that is not a plain integer.
			// That exception leaves this method after the finally block closes the reader.
			int xmlLen = Integer.parseInt(xmlLenth);

			String xmlStr = reader.read(ResManager.loadKDString("报文体","ResponseParser_20","ebg-receipt-banks-pab-dc"), xmlLen);

            receiptInfo.setReturnCode(returnCode);
            receiptInfo.setReturnMsg(returnMsg);
            // Only "1" sets the more-page flag. Any other continuation character, blank included,
            // means no further page.
            if("1".equals(morePackageStr))
            {
                receiptInfo.setMorePage(true);
            }else
            {
                receiptInfo.setMorePage(false);
            }
            receiptInfo.setXmlStr(xmlStr);
		} finally {
			reader.close();
		}

        return receiptInfo;
    }


    /**
     * Empty input, or a reply containing the configured no-record marker, raises ReceiptException
     * with the raw text. For ELC002 the root itself is one record, and for F00101 each "list"
     * child is one. Any other code returns an empty list.
     */
    public static List<HistoryReceiptInfo> responseXMLParser(String rsqXml,String transCode)
	{
		List<HistoryReceiptInfo> result = new ArrayList<>(16);
		if(!EBGStringUtils.isEmpty(rsqXml)
				&& !rsqXml.contains(PropertiesConstantsUtils.getValue("IS_SATISFIED_RECORD")))
		{
			Element root = JDomExtUtils.str2DocGBK(rsqXml).getRootElement();
			//ELC002/F00101报文处理
			if("ELC002".equalsIgnoreCase(transCode))
			{
				parseXml(result, root);
			}else if("F00101".equalsIgnoreCase(transCode))
			{
				List<Element> elements = root.getChildren("list");
				elements.forEach(e->parseXml(result, e));
			}
		}else
		{
			throw new ReceiptException(String.format(ResManager.loadKDString("银行返回无记录。报文：%s","ResponseParser_23", "ebg-receipt-banks-pab-dc"),rsqXml));
		}

		return result;
	}

    /**
     * Adds exactly one HistoryReceiptInfo per call, with its five fields taken as trimmed child
     * text.
     */
    private static void parseXml(List<HistoryReceiptInfo> result, Element root)
	{
		HistoryReceiptInfo body = new HistoryReceiptInfo();
		String fileName = JDomUtils.getUnNullChildElement(root, "FileName").getTextTrim();
		String filePath = JDomUtils.getUnNullChildElement(root, "FilePath").getTextTrim();
		String randomPwd = JDomUtils.getUnNullChildElement(root, "RandomPwd").getTextTrim();
		String signData = JDomUtils.getUnNullChildElement(root, "SignData").getTextTrim();
		String hashData = JDomUtils.getUnNullChildElement(root, "HashData").getTextTrim();

		body.setFileName(fileName);
		body.setFilePath(filePath);
		body.setRandomPwd(randomPwd);
		body.setSignData(signData);
		body.setHashData(hashData);

		result.add(body);
	}

    /**
     * Stt, ReturnBeginNo and ReturnCount are looked up but their values are discarded. Only
     * FileName and RandomPwd reach the result.
     */
    public static TodayReceiptInfo todayReceiptParser(String detailXML) {
        TodayReceiptInfo info = new TodayReceiptInfo();
        Element root = JDomExtUtils.str2DocGBK(detailXML).getRootElement();
        String FileName = JDomUtils.getUnNullChildText(root, "FileName");
        String RandomPwd = JDomUtils.getUnNullChildText(root, "RandomPwd");
        JDomUtils.getUnNullChildText(root, "Stt");
        JDomUtils.getUnNullChildText(root, "ReturnBeginNo");
        JDomUtils.getUnNullChildText(root, "ReturnCount");
        info.setFileName(FileName);
        info.setRandomPwd(RandomPwd);
        return info;
    }
}
