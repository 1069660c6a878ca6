/*
 * Polls the bank, using transcode b2e004037, for the result of a statement booking made with
 * transcode b2e004036. pack takes the ClientBchID and ClientPchID that the booking step returned
 * from the request's params map and sends them in a fresh XML request with its own sequence
 * number. parse maps the Status in the reply to an outcome. When the files are ready it returns a
 * list of file name and path pairs. While the bank is still processing it throws a retry-marked
 * exception, and it throws plain exceptions for failure, no records or an unknown status.
 * configFactory points the connection at /ent/b2e004037.do, with the user id and password from the
 * bank login's config.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDPacker;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDParse;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.ReceiptQueryInfo;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

/**
 * 银行对账单预约查询
 * 银行处理中时抛出特定异常，由主控平台重新调用查询接口
 */
public class BankReconciliationFileAppointmentQueryImpl extends AbstractBankReconciliationImpl implements IBankReconciliation {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationFileAppointmentQueryImpl.class);

    @Override
    public String pack(BankReconciliationRequest bankReconciliationRequest) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String accNo = bankReconciliationRequest.getAccNo();
        LocalDate transDate = bankReconciliationRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // 获取预约时返回的批次号和包号
        Map<String, Object> paramsMap = bankReconciliationRequest.getParamsMap();
        // These are the keys the booking class returns in its JSON; if the caller did not copy
        // them into the params map, they are null here.
        String clientBchID = (String) paramsMap.get("ClientBchID");
        String clientPchID = (String) paramsMap.get("ClientPchID");
        String cifNo = config.getCifNo();
        // Each call builds a new sequence number from the config's cifNo, the formatted
        // transaction date and a generated sequence, rather than reusing the booking's seqNo.
        String seqNo = cifNo + transDateStr + Sequence.gen16Sequence();
        // This packet id follows the same seqNo plus 0001 rule as the booking step; for example,
        // seqNo X1 gives X10001.
        String clientPatchID = seqNo + "0001";
        Element headElement = OFDPacker.buildHead("b2e004037", seqNo);
        Element transContentElement = OFDPacker.buildB2e004037TransContent(clientPatchID, clientBchID, clientPchID);
        Element systemHeadElement = OFDPacker.buildSystemHead();
        String requestToXml = OFDPacker.requestToXml(systemHeadElement, headElement, transContentElement);
        logger.info("CEB_DC-b2e004037-{}-{}-请求报文：\n{}", new Object[]{accNo, transDateStr, requestToXml});
        return requestToXml;
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest bankReconciliationRequest, String responseStr) {
        String accNo = bankReconciliationRequest.getAccNo();
        LocalDate transDate = bankReconciliationRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        logger.info("CEB_DC-b2e004037-{}-{}-响应报文：{}\n", new Object[]{accNo, transDateStr, responseStr});
        Element root = JDomUtils.str2DocGBK(responseStr).getRootElement();
        // 异常挡板
        OFDParse.handleErrorResponse(root, "b2e004037");
        Element transContentElement = OFDParse.getUnNullChildElement(root, "TransContent");
        String returnCode = OFDParse.getChildText(transContentElement, "ReturnCode");
        String returnMsg = OFDParse.getChildText(transContentElement, "ReturnMsg");
        // The outcome is driven by Status, not by ReturnCode; ReturnCode and ReturnMsg are only
        // used to build error messages.
        String status = OFDParse.getChildText(transContentElement, "Status");
        if (Objects.equals(status, "0")) {
            Element batchRespListElement = OFDParse.getUnNullChildElement(transContentElement, "BatchRespList");
            // Each child of BatchRespList becomes one ReceiptQueryInfo holding its FileName and
            // FilePath; a BatchRespList with no children gives an empty list, which is still
            // returned as a success.
            List<Element> batchRespList = batchRespListElement.getChildren();
            List<ReceiptQueryInfo> receiptQueryInfoList = new ArrayList<>(16);
            for (int i = 0; i < batchRespList.size(); i++) {
                Element element = batchRespList.get(i);
                String fileName = OFDParse.getChildText(element, "FileName");
                String filePath = OFDParse.getChildText(element, "FilePath");
                ReceiptQueryInfo receiptQueryInfo = new ReceiptQueryInfo();
                receiptQueryInfo.setFileName(fileName);
                receiptQueryInfo.setFilePath(filePath);
                receiptQueryInfoList.add(receiptQueryInfo);
            }
            return BankReconciliationResponseEB.success(receiptQueryInfoList);
        } else if (Objects.equals(status, "1")) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(ResManager.loadKDString("b2e004037接口返回错误：错误码：[", "BankReconciliationFileAppointmentQueryImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
            errorMsg.append(ResManager.loadKDString("错误描述[", "BankReconciliationFileAppointmentQueryImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        } else if (Objects.equals(status, "2")) {
            // The message must stay exactly RetryErrorEnum.BANK_PROCESSING's, since that text is
            // what marks this exception as the still-processing case rather than a failure.
            throw new ReceiptException(RetryErrorEnum.BANK_PROCESSING.getMsg());
        } else if (Objects.equals(status, "3")) {
            // Status 3 ends the poll with an exception instead of an empty list, so a day with no
            // statement reaches the caller as an error.
            throw new ReceiptException(ResManager.loadKDString("无对账单记录", "BankReconciliationFileAppointmentQueryImpl_2", "ebg-receipt-banks-ceb-dc", new Object[0]));
        } else {
            // Any other Status, including a missing one, gets the same message as status 1.
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(ResManager.loadKDString("b2e004037接口返回错误：错误码：[", "BankReconciliationFileAppointmentQueryImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
            errorMsg.append(ResManager.loadKDString("错误描述[", "BankReconciliationFileAppointmentQueryImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        }
    }

    /**
     * 开发人员标签
     */
    @Override
    public String getDeveloper() {
        return "DEV";
    }

    /**
     * 交易编号，需要保证在该企业银企联下唯一
     */
    @Override
    public String getBizCode() {
        // Same code as the transcode in the request head and the path segment of the URI.
        return "b2e004037";
    }

    /**
     * 业务名称
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行银行回单文件下载请求", "BankReconciliationFileAppointmentQueryImpl_3", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    /**
     * 链接配置策略：HTTP，Socket,需要指定，设置不同银行的请求URL
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // 光大银行参数统一
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        String userID = config.getUserID();
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("/ent/b2e004037.do?");
        uriBuilder.append("usrID=").append(userID);
        uriBuilder.append("&userPassword=").append(cipher);
        // Unlike the booking request, no Sigdata parameter is added here.
        connectionFactory.setUri(uriBuilder.toString());
        connectionFactory.setHttpHeader("Content-Type", "application/xml");
    }
}
