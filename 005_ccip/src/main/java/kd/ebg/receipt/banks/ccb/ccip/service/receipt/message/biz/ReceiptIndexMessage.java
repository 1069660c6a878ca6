/*
 * Fetches CCB receipt files in two stages through the front-end proxy. getReceiptNodes requests
 * the receipt index page by page, 100 records each, and turns every Record into a CCBReceiptNode.
 * getDownloadFileInfos then sends those nodes' logNo values in download requests, batch by batch,
 * and parses the returned file entries. It overwrites each entry's receipt number, account, date
 * and amount with those of the node it was requested for. Request XML is built with CommonPacker
 * and JDOM and sent through RequestUtil.sendReq2Proxy, and responses are checked with CommonParser
 * before parsing.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.CCBHCBankResponse;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.CommonPacker;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.CommonParser;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.IPage;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.RequestUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class ReceiptIndexMessage {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptIndexMessage.class);
    private static final String DOWNLOADNODES_SEPERATOR = ",";

    /**
     * Number of nodes per download request. At 1, each request carries one number, so every
     * returned file maps back to exactly one node. With larger values, all files of a batch would
     * be stamped with the last node in that batch that holds a logNo.
     */
    private static final int DOWNLOAD_RECEIPTLIST_SIZE = 1;

    public static final List<FileInfoNode> getDownloadFileInfos(List<CCBReceiptNode> ccbReceiptNodeList, String bankLogin) {
        List<FileInfoNode> fileInfoNodeList = new ArrayList<FileInfoNode>(16);
        List<CCBReceiptNode> matchedNodeList = new ArrayList<CCBReceiptNode>(16);
        logger.info("获取的回单标号数量为:" + ccbReceiptNodeList.size());
        // Empty input returns at once, before get(0) below would fail.
        if (ccbReceiptNodeList.size() == 0)
            return fileInfoNodeList;
        // The first node's account is used for every download request, so all nodes are expected
        // to share one account.
        String accNo = ccbReceiptNodeList.get(0).getAccNo();
        // 迭代次数
        int count = 0;
        // 1、组装回单标号
        do {
            List<String> downloadReceiptNo = new ArrayList<String>(16);
            CCBReceiptNode batchNode = null;
            // 分批次
            for (int i = 0; i < DOWNLOAD_RECEIPTLIST_SIZE; i++) {
                if (count >= ccbReceiptNodeList.size()) {
                    break;
                }
                CCBReceiptNode receiptNode = ccbReceiptNodeList.get(count);
                // count advances even for nodes skipped for an empty logNo, so the outer loop
                // moves on even when a batch sends nothing.
                count++;
                if (!EBGStringUtils.isEmpty(receiptNode.getLogNo())) {
                    downloadReceiptNo.add(receiptNode.getLogNo());
                    batchNode = receiptNode;
                }
            }

            // A batch with no usable logNo sends nothing. continue inside a do-while still
            // re-checks the loop condition.
            if (downloadReceiptNo.size() == 0) {
                continue;
            }

            String rspStr = "";
            try {
                // 2、回单下载
                String requstString = getDownloadReqStr(accNo, downloadReceiptNo);
                logger.info("CCB_CCIP回单下载请求报文：\n" + requstString);
                rspStr = RequestUtil.sendReq2Proxy(requstString);

                // 3、回单解析
                List<FileInfoNode> batchFiles = parserDownloadReceiptRsp(accNo, rspStr);
                fileInfoNodeList.addAll(batchFiles);
                // Adding one matchedNodeList entry per returned file keeps it index-aligned with
                // fileInfoNodeList. For example, batch A yielding two files and batch B yielding
                // one gives files [a1, a2, b1] and nodes [A, A, B].
                for (int j = 0; j < batchFiles.size(); j++) {
                    matchedNodeList.add(batchNode);
                }

            } catch (Exception e) {
                logger.error("CCB_CCIP回单下载出现异常", e);
                // Only failures whose message contains the configured CCIP_TRANS_UNKOWN text are
                // logged and skipped, which leaves both lists untouched. Any other failure aborts
                // the whole download with a ReceiptException.
                if (!Objects.nonNull(e) || (!Objects.nonNull(e.getMessage())) || !e.getMessage().contains(PropertiesConstantsUtils.getValue("CCIP_TRANS_UNKOWN"))) {
                    throw new ReceiptException(String.format(ResManager.loadKDString("CCB_CCIP回单下载出现异常,%s",
                            "ReceiptIndexMessage_5", "ebg-receipt-banks-ccb-ccip", new Object[]{}), e.getMessage()), e);
                } else {
                    logger.error("当前有问题的回单号: " + downloadReceiptNo);
                }
            }
        } while (count < ccbReceiptNodeList.size());

        // 4、返回结果替换回单id
        for (int i = 0; i < matchedNodeList.size(); i++) {
            if (i >= fileInfoNodeList.size()) {
                break;
            }
            CCBReceiptNode receiptNode = matchedNodeList.get(i);
            if (null != receiptNode) {
                // Callers receive the index node's LOG_NO-based receipt number, account, date and
                // amount on each file entry.
                fileInfoNodeList.get(i).setReceiptNo(receiptNode.getReceiptNo());
                fileInfoNodeList.get(i).setAccNo(receiptNode.getAccNo());
                fileInfoNodeList.get(i).setTransDate(receiptNode.getTranDate());
                fileInfoNodeList.get(i).setAmount(receiptNode.getTxAmount().toString());
            }

        }
        return fileInfoNodeList;
    }

    private static List<FileInfoNode> parserDownloadReceiptRsp(String accNo, String rspStr) throws Exception {
        List<FileInfoNode> result = new ArrayList<FileInfoNode>(16);
        Document doc = JDomExtUtils.str2DocUTF8(rspStr);
        Element root = doc.getRootElement();
        CCBHCBankResponse response = CommonParser.getBankPreResponse(rspStr);
        // Download responses must pass both the general and the payment success checks. Otherwise
        // the response code is thrown in an Exception, which getDownloadFileInfos catches.
        if (response.isSuccess() && response.isPaySuccess()) {
            result = CommonParser.getRespFilesInfos(root);
        } else {
            throw new Exception(String.format(ResManager.loadKDString("解析电子回单索引失败，%s",
                    "ReceiptIndexMessage_6", "ebg-receipt-banks-ccb-ccip", new Object[]{}), response.getResponseCode()));
        }
        return result;
    }

    /**
     * Builds one download request. The header's transaction code comes from the CCBCCIPCommConfig
     * of the bank login in the current EBContext, not from a parameter, so that context must hold
     * a bank login ID. Header and entity each draw their own sequence number.
     */
    public static String getDownloadReqStr(String accNo, List<String> downloadReceiptNo) throws Exception {

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        CommonPacker packer = new CommonPacker();

        // 获取当前的bankLoginId
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);

        Element headr = packer.packCommonHeader(config.getDownloadReceiptMod(), Sequence.genSequence() + "");
        root.addContent(headr);

        Element request = packer.packComEntity("00000886", Sequence.genSequence() + "");
        body.addContent(request);
        JDomExtUtils.addChildCDData(request, "ACCT_NO", accNo);
        JDomExtUtils.addChildCDData(request, "DOWNLOAD_NOS", getDownloadNodes(downloadReceiptNo));

        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    /**
     * Joins numbers with commas and no trailing separator: [A, B, C] gives "A,B,C", one number is
     * returned unchanged, and an empty list gives an empty string.
     */
    private static String getDownloadNodes(List<String> downloadReceiptNo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < downloadReceiptNo.size(); i++) {
            sb.append(downloadReceiptNo.get(i));
            if (i < downloadReceiptNo.size() - 1) {
                sb.append(DOWNLOADNODES_SEPERATOR);
            }
        }
        return sb.toString();
    }

    /**
     * Builds one index query page. It uses the fixed code P1CCMS001, page size 100 in both the
     * header and INQUIRE_NUM, the page tag in both the header and PAGE_NO, and dates as yyyyMMdd
     * without separators.
     */
    private static String getIndexReqStr(String accNo, LocalDate startDate, LocalDate endDate, String pageTag) throws Exception {

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        CommonPacker packer = new CommonPacker();
        Element headr = packer.packAutoCommonHeader("P1CCMS001", Sequence.genSequence() + "", "100", pageTag);
        root.addContent(headr);

        Element request = packer.packComEntity("00000886", Sequence.genSequence() + "");
        body.addContent(request);
        JDomExtUtils.addChildCDData(request, "ACCT_NO", accNo);
        JDomExtUtils.addChildCDData(request, "BEGIN_DATE", startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomExtUtils.addChildCDData(request, "END_DATE", endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomExtUtils.addChildCDData(request, "PAGE_NO", pageTag);
        JDomExtUtils.addChildCDData(request, "INQUIRE_NUM", "100");

        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    private static List<CCBReceiptNode> parseReceiptNodes(String accNo, String rspStr) throws Exception {
        List<CCBReceiptNode> result = new ArrayList<>(16);
        Document doc = JDomExtUtils.str2DocUTF8(rspStr);

        Element root = doc.getRootElement();
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element responseElement = JDomExtUtils.getChildElement(body, "response");
        CCBHCBankResponse response = CommonParser.getBankPreResponse(rspStr);
        // Index responses only need the general success check, unlike download responses.
        if (!response.isSuccess()) {
            throw new ReceiptException(String.format(ResManager.loadKDString("解析电子回单索引失败，%s",
                    "ReceiptIndexMessage_6", "ebg-receipt-banks-ccb-ccip", new Object[]{}), response.getResponseCode()));
        }

        List<Element> recordList = responseElement.getChildren("Record");
        // Counts repeats of the LOG_NO plus TX_AMT text. The map is local to this call, so only
        // repeats within one response page get suffixed.
        Map<String, Integer> tempMap = Maps.newHashMapWithExpectedSize(8);
        for (Element node : recordList) {
            String receiptNo = JDomExtUtils.getChildText(node, "INNER_NO");
            logger.info("receiptNo:" + receiptNo);
            String tranDateStr = JDomExtUtils.getChildText(node, "TRAN_DATE"); //交易日期
            logger.info("TRAN_DATE:" + tranDateStr);
            String logNo = JDomExtUtils.getChildText(node, "LOG_NO"); //交易流水
            logger.info("logNo:" + logNo);
            JDomExtUtils.getChildText(node, "CR_COD");

            String txAmt = JDomExtUtils.getChildText(node, "TX_AMT");
            logger.info("TX_AMT:" + txAmt);

            String oppAccNo = JDomExtUtils.getChildText(node, "OP_ACCT_NO");
            logger.info("OP_ACCT_NO:" + oppAccNo);
            BigDecimal amt = BigDecimal.ZERO;
            // A missing TX_AMT becomes zero, while the dedupe key below still concatenates the raw
            // value, ending in "null".
            if (null != txAmt) {
                amt = new BigDecimal(txAmt);
            }

            // TRAN_DATE must be yyyyMMdd, or parsing throws and getReceiptNodes wraps the error in
            // a ReceiptException.
            LocalDate tranDate = LocalDate.parse(tranDateStr, DateTimeFormatter.BASIC_ISO_DATE);


            CCBReceiptNode receiptNode = new CCBReceiptNode();

            // 流水号+金额重复时，流水号加序号后缀
            String orderNo = logNo + txAmt;
            // Example: three records with LOG_NO X1 and TX_AMT 10.00 get receipt numbers X1,
            // X1_0001 and X1_0002, with the map holding 0, then 1, then 2.
            if (tempMap.containsKey(orderNo)) {
                int serial = tempMap.get(orderNo) + 1;
                // 覆盖原值
                tempMap.put(orderNo, serial);
                logNo = logNo + "_" + String.format("%04d", serial);
            } else {
                // 原先没有，初始值为0
                tempMap.put(orderNo, 0);
            }

            // receiptNo takes the possibly suffixed LOG_NO, and logNo takes INNER_NO, which is the
            // value later sent as a download number.
            receiptNode.setReceiptNo(logNo);
            receiptNode.setLogNo(receiptNo);
            receiptNode.setOppAccNo(oppAccNo);
            receiptNode.setTranDate(tranDate);
            receiptNode.setAccNo(accNo);
            receiptNode.setTxAmount(amt);
            result.add(receiptNode);
        }
        return result;
    }

    /**
     * Requests every index page for one account and date range. The page tag starts at the IPage's
     * first page and advances before hasNext checks it, so at least one request is always sent.
     * Any failure, including the whitelist error below, is rewrapped with ErrorMsgUtil's message
     * in a new ReceiptException.
     */
    public static final List<CCBReceiptNode> getReceiptNodes(String accNo, LocalDate startDate, LocalDate endDate, String bankLogin) {
        List<CCBReceiptNode> result = new ArrayList<>(16);
        IPage page = new ReceiptIndexPage();
        String pageTag = page.getFirstPage();

        String rspStr = "";
        try {
            do {
                String reqStr = getIndexReqStr(accNo, startDate, endDate, pageTag);

                rspStr = RequestUtil.sendReq2Proxy(reqStr);
                // A response containing the configured UNKOWN_IP text is reported with the request
                // text and a hint to add the IP to the proxy whitelist.
                if (rspStr.contains(PropertiesConstantsUtils.getValue("UNKOWN_IP"))) {
                    throw new ReceiptException(String.format(ResManager.loadKDString("%s,请将ip地址配置在建行前置机代理白名单（life.ng.config.xml的\"AllowIP\"）",
                            "ReceiptIndexMessage_7", "ebg-receipt-banks-ccb-ccip", new Object[]{}), reqStr));
                }
                result.addAll(ReceiptIndexMessage.parseReceiptNodes(accNo, rspStr));
                pageTag = page.getNext(rspStr, pageTag);
            } while (page.hasNext(rspStr, pageTag));
            return result;
        } catch (Exception e) {
            String msg = ErrorMsgUtil.getLinkErrorMSG(e.getMessage());
            logger.error("查询CCB_CCIP回单号出现异常", e);
            throw new ReceiptException(msg, e);
        }
    }
}
