/*
 * Talks to the bank's front proxy in two steps for one account. getReceiptNodesByNewApi pages
 * through the receipt index for a date range and turns each returned record into a CCBReceiptNode.
 * getDownloadFileInfosByNewApi takes such nodes, asks for their files in batches and returns the
 * file descriptors filled in with each node's details. Both steps build an XML request, send it
 * through RequestUtil.sendReq2Proxy and parse the reply, failing when the shared response header
 * reports an error. Paging is driven by ReceiptIndexPageByNewApi, which reads the page count from
 * each reply, and the class keeps no state beyond its logger and constants.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.newApi;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.CCBHCBankResponse;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.CommonPacker;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.CommonParser;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.IPage;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.RequestUtil;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.CCBReceiptNode;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.FileInfoNode;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class ReceiptIndexMessageByNewApi {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptIndexMessageByNewApi.class);

    /**
     * Join separator, used only by getDownloadNodesByNewApi.
     */
    private static final String DOWNLOADNODES_SEPERATOR = ",";
    /**
     * Number of receipt numbers packed into one download request; at 1, every non-empty receipt
     * number gets its own request and its own reply.
     */
    private static final int DOWNLOAD_RECEIPTLIST_SIZE = 1;

    /**
     * Downloads file descriptors for the given index nodes. The account of the first node is used
     * for every request, so the list is expected to hold one account's receipts. An empty list
     * returns an empty list without sending anything.
     */
    public static final List<FileInfoNode> getDownloadFileInfosByNewApi(List<CCBReceiptNode> ccbReceiptNodeList, String bankLogin, String cstId) {
        List<FileInfoNode> fileInfoNodeList = new ArrayList<>(16);
        List<CCBReceiptNode> downloadedNodeList = new ArrayList<>(16);
        logger.info("获取的回单标号数量为:" + ccbReceiptNodeList.size());
        if (ccbReceiptNodeList.size() == 0) {
            return fileInfoNodeList;
        }

        String accNo = ccbReceiptNodeList.get(0).getAccNo();
        int count = 0;
        do {
            List<String> downloadReceiptNo = new ArrayList<>(16);
            List<CCBReceiptNode> downloadNodes = new ArrayList<>(16);
            // Takes up to DOWNLOAD_RECEIPTLIST_SIZE nodes from the shared cursor count. Nodes with
            // an empty receipt number still advance count but are dropped, so a batch can end up
            // empty and is then skipped without a request.
            for (int i = 0; i < DOWNLOAD_RECEIPTLIST_SIZE && count < ccbReceiptNodeList.size(); i++) {
                CCBReceiptNode receiptNode = ccbReceiptNodeList.get(count);
                count++;
                if (!EBGStringUtils.isEmpty(receiptNode.getReceiptNo())) {
                    downloadReceiptNo.add(receiptNode.getReceiptNo());
                    downloadNodes.add(receiptNode);
                }
            }
            if (downloadReceiptNo.size() != 0) {
                String rspStr = "";
                try {
                    String requstString = getDownloadReqStrByNewApi(accNo, downloadReceiptNo, cstId);
                    logger.info("CCB_CCIP回单下载新接口-getDownloadFileInfosByNewApi-请求报文：\n" + requstString);
                    rspStr = RequestUtil.sendReq2Proxy(requstString);
                    logger.info("CCB_CCIP回单下载新接口-getDownloadFileInfosByNewApi-响应报文：\n" + rspStr);
                    // File infos are added before the nodes, and both only when the reply parsed
                    // successfully, so a failed batch adds to neither list and the two lists stay
                    // in step.
                    fileInfoNodeList.addAll(parserDownloadReceiptRspByNewApi(accNo, rspStr));
                    downloadedNodeList.addAll(downloadNodes);
                } catch (Exception e) {
                    logger.error("CCB_CCIP回单下载新接口出现异常", e);
                    // A failure whose message contains the configured CCIP_TRANS_UNKOWN text is
                    // only logged, and the loop moves on to the next batch; any other failure
                    // aborts the whole download as a ReceiptException.
                    if (Objects.nonNull(e) && Objects.nonNull(e.getMessage()) && e.getMessage().contains(PropertiesConstantsUtils.getValue("CCIP_TRANS_UNKOWN"))) {
                        logger.error("新接口-当前有问题的回单号: " + downloadReceiptNo);
                    } else {
                        throw new ReceiptException(
                                String.format(ResManager.loadKDString("CCB_CCIP回单下载新接口出现异常,", "ReceiptIndexMessageByNewApi_1", "ebg-receipt-banks-ccb-ccip", new Object[0]), e.getMessage()), e);
                    }
                }
            }
        } while (count < ccbReceiptNodeList.size());
        //对获取到的响应报文 补充
        for (int i = 0; i < downloadedNodeList.size(); i++) {
            // Pairs file infos and nodes by position: the i-th file info is taken to belong to the
            // i-th successfully requested node, which holds when each reply yields exactly one
            // file info in request order. With three nodes and one file info per reply, entries 0
            // to 2 each get the receipt number, account, date, amount, log number, detail id and
            // debit/credit code of their node. Nodes beyond the number of file infos are left out.
            if (i < fileInfoNodeList.size()) {
                CCBReceiptNode receiptNode = downloadedNodeList.get(i);
                if (null != receiptNode) {
                    fileInfoNodeList.get(i).setReceiptNo(receiptNode.getReceiptNo());
                    fileInfoNodeList.get(i).setAccNo(receiptNode.getAccNo());
                    fileInfoNodeList.get(i).setTransDate(receiptNode.getTranDate());
                    fileInfoNodeList.get(i).setAmount(receiptNode.getTxAmount().toString());
                    fileInfoNodeList.get(i).setLogNo(receiptNode.getLogNo());
                    fileInfoNodeList.get(i).setTradeDetailId(receiptNode.getTradeDetailId());
                    fileInfoNodeList.get(i).setDbtCrDrcCd(receiptNode.getDbtCrDrcCd());
                }
            }
        }
        return fileInfoNodeList;
    }

    /**
     * Parses a download reply into file descriptors. Both the success and the payment-success
     * flags of the header must hold; otherwise a plain Exception carrying the response code is
     * thrown, and the caller checks its message for the CCIP_TRANS_UNKOWN text.
     */
    private static List<FileInfoNode> parserDownloadReceiptRspByNewApi(String accNo, String rspStr) throws Exception {
        List<FileInfoNode> result = new ArrayList<>(16);

        Document doc = JDomExtUtils.str2DocUTF8(rspStr);
        Element root = doc.getRootElement();

        CCBHCBankResponse response = CommonParser.getBankPreResponse(rspStr);
        if (response.isSuccess() && response.isPaySuccess()) {
            result = CommonParser.getRespFilesInfos(root);
        } else {
            throw new Exception(String.format(ResManager.loadKDString("解析电子回单索引失败，%s","ReceiptIndexMessageByNewApi_5","ebg-receipt-banks-ccb-ccip", new Object[0]), response.getResponseCode()));
        }
        return result;
    }

    //获取下载请求报文
    private static String getDownloadReqStrByNewApi(String accNo, List<String> downloadReceiptNo, String cstId) throws Exception {
        // Builds a Transaction document: a common header for transaction code P1CCMW006, and a
        // body entity carrying the account, the customer number and one VchId_Grp/VchID pair per
        // receipt number. Each call to Sequence.genSequence gives the header and the entity their
        // own sequence values.
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        CommonPacker packer = new CommonPacker();
        CCBCCIPCommConfig config = (CCBCCIPCommConfig) EBConfigBuilder.getInstance().
                buildConfig(CCBCCIPCommConfig.class);

        //拼装通讯头
        Element headr = packer.packCommonHeader("P1CCMW006", Sequence.genSequence() + "");
        root.addContent(headr);

        Element request = packer.packComEntity("00000886", Sequence.genSequence() + "");
        body.addContent(request);

        JDomExtUtils.addChildCDData(request, "Cst_AccNo", accNo);
        JDomExtUtils.addChildCDData(request, "CHNL_CUST_NO", cstId);

        for (String receiptNo : downloadReceiptNo) {
            Element vchIdGrp = new Element("VchId_Grp");
            Element vchID = new Element("VchID");
            vchID.addContent(receiptNo);
            vchIdGrp.addContent(vchID);
            request.addContent(vchIdGrp);
        }
        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    /**
     * Joins receipt numbers with commas and no trailing separator: [A, B, C] gives "A,B,C", a
     * single item gives itself and an empty list gives an empty string.
     */
    private static String getDownloadNodesByNewApi(List<String> downloadReceiptNo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < downloadReceiptNo.size(); i++) {
            sb.append(downloadReceiptNo.get(i));
            if (i < downloadReceiptNo.size() - 1) {
                sb.append(DOWNLOADNODES_SEPERATOR);
            }
        }
        return sb.toString();
    }

    //建行新接口-查询电子回单索引请求报文
    private static String getIndexReqStrByNewApi(String accNo, LocalDate startDate, LocalDate endDate, String pageTag) throws Exception {
        // Builds the index query for one page. The page tag and a page size of 10 are passed to
        // packAutoCommonHeader and also added again as PAGE_JUMP and REC_IN_PAGE children of the
        // header. Both dates are written in yyyyMMdd form with no separators.
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        CommonPacker packer = new CommonPacker();
        Element headr = packer.packAutoCommonHeader("P1CCMW001", Sequence.genSequence() + "", "10", pageTag);
        root.addContent(headr);
        JDomExtUtils.addChildCDData(headr, "PAGE_JUMP", pageTag);
        JDomExtUtils.addChildCDData(headr, "REC_IN_PAGE", "10");

        Element request = packer.packComEntity("00000886", Sequence.genSequence() + "");
        body.addContent(request);

        JDomExtUtils.addChildCDData(request, "Cst_AccNo", accNo);
        JDomExtUtils.addChildCDData(request, "StDt", startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomExtUtils.addChildCDData(request, "CODt", endDate.format(DateTimeFormatter.BASIC_ISO_DATE));

        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    //建行新接口-解析电子回单索引响应报文
    private static List<CCBReceiptNode> parseReceiptNodesByNewApi(String accNo, String rspStr) throws Exception {
        List<CCBReceiptNode> result = new ArrayList<>(16);

        Document doc = JDomExtUtils.str2DocUTF8(rspStr);
        Element root = doc.getRootElement();
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element responseElement = JDomExtUtils.getChildElement(body, "response");

        CCBHCBankResponse response = CommonParser.getBankPreResponse(rspStr);
        // Unlike the download reply, only the general success flag is checked here.
        if (!response.isSuccess()) {
            throw new ReceiptException(String.format(ResManager.loadKDString("解析电子回单索引失败，%s","ReceiptIndexMessageByNewApi_5","ebg-receipt-banks-ccb-ccip", new Object[0]), response.getResponseCode()));
        }
        // Each Qry_GRP child becomes one node; a reply with no Qry_GRP children yields an empty
        // list without error.
        List<Element> recordList = responseElement.getChildren("Qry_GRP");
        for (Element node : recordList) {
            String vchID = JDomExtUtils.getChildText(node, "VchID");
            logger.info("vchID:"+vchID);
            String txnDt = JDomExtUtils.getChildText(node, "Txn_Dt");
            logger.info("txnDt:"+txnDt);
            String cmptTrcNo = JDomExtUtils.getChildText(node, "Cmpt_TrcNo");
            logger.info("cmptTrcNo:"+cmptTrcNo);
            String dbtCrDrcCd = JDomExtUtils.getChildText(node, "DbtCrDrcCd");
            logger.info("dbtCrDrcCd:"+dbtCrDrcCd);
            String txnAmt = JDomExtUtils.getChildText(node, "TxnAmt");
            logger.info("TX_AMT:"+txnAmt);
            String oppAccNo = JDomExtUtils.getChildText(node, "OP_ACCT_NO");
            logger.info("OP_ACCT_NO:"+oppAccNo);
            String accDtlSN = JDomExtUtils.getChildText(node, "Acc_Dtl_SN");
            logger.info("accDtlSN:"+accDtlSN);

            // A missing amount becomes zero, while a missing or malformed transaction date makes
            // LocalDate.parse throw, which fails the whole page.
            BigDecimal amt = BigDecimal.ZERO;
            if (null != txnAmt) {
                amt = new BigDecimal(txnAmt);
            }
            LocalDate tranDate = LocalDate.parse(txnDt, DateTimeFormatter.BASIC_ISO_DATE);

            CCBReceiptNode receiptNode = new CCBReceiptNode();
            receiptNode.setReceiptNo(vchID);
            receiptNode.setLogNo(cmptTrcNo);
            receiptNode.setTradeDetailId(accDtlSN);
            receiptNode.setOppAccNo(oppAccNo);
            receiptNode.setTranDate(tranDate);
            // The account comes from the request argument, not from the reply.
            receiptNode.setAccNo(accNo);
            receiptNode.setTxAmount(amt);
            receiptNode.setDbtCrDrcCd(dbtCrDrcCd);
            result.add(receiptNode);
        }
        return result;
    }

    /**
     * Collects the index nodes for one account and date range across all pages. Each pass requests
     * the page in pageTag, appends its records and moves pageTag on before hasNext is asked, so
     * the check is about the page about to be requested. With TOTAL_PAGE 2, pages 1 and 2 are
     * fetched and the loop stops when the tag reaches 3; page 1 is always requested even when the
     * count is 0.
     */
    public static final List<CCBReceiptNode> getReceiptNodesByNewApi(String accNo, LocalDate startDate, LocalDate endDate, String bankLogin) {

        List<CCBReceiptNode> result = new ArrayList<>(16);

        IPage page = new ReceiptIndexPageByNewApi();
        String pageTag = page.getFirstPage();

        String rspStr = "";
        try {
            do {
                String reqStr = getIndexReqStrByNewApi(accNo, startDate, endDate, pageTag);
                logger.info("getReceiptNodesByNewApi-request:{}", reqStr);
                rspStr = RequestUtil.sendReq2Proxy(reqStr);
                // A reply containing the configured UNKOWN_IP text becomes an error asking for the
                // caller's IP to be whitelisted on the proxy; this check runs before any parsing.
                if (rspStr.contains(PropertiesConstantsUtils.getValue("UNKOWN_IP"))) {
                    throw new ReceiptException(
                            String.format(ResManager.loadKDString("%s,请将ip地址配置在建行前置机代理白名单（life.ng.config.xml的\"AllowIP\"）","ReceiptIndexMessageByNewApi_6","ebg-receipt-banks-ccb-ccip", new Object[0]), rspStr)
                    );
                }
                logger.info("getReceiptNodesByNewApi-response:{}", rspStr);

                result.addAll(parseReceiptNodesByNewApi(accNo, rspStr));
                pageTag = page.getNext(rspStr, pageTag);

            } while (page.hasNext(rspStr, pageTag));
        } catch (Exception e) {
            // Any failure, including the ReceiptException above, is rewrapped with a message from
            // ErrorMsgUtil.getLinkErrorMSG, and nodes collected from earlier pages are discarded.
            String msg = ErrorMsgUtil.getLinkErrorMSG(e.getMessage());
            logger.error("查询CCB_CCIP回单号出现异常", e);
            throw new ReceiptException(msg, e);
        }
        return result;
    }
}
