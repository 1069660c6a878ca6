/*
 * Books a statement file with the bank for one account and transaction date, using transcode
 * b2e004036. pack builds the XML request from a caller-supplied seqNo and derives the packet id by
 * appending 0001. parse checks the reply and, on acceptance, returns the batch and packet ids as
 * JSON under ClientBchID and ClientPchID, the keys the follow-up query class reads from its params
 * map. configFactory points the connection at /ent/b2e004036.do, with the user id and password
 * from the bank login's config as query parameters. pack and parse must see the same seqNo in the
 * params map, because parse rebuilds the packet id instead of reading it from the reply.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDPacker;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDParse;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

/**
 * 银行对账单预约
 */
public class BankReconciliationFileAppointmentImpl extends AbstractBankReconciliationImpl implements IBankReconciliation {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationFileAppointmentImpl.class);

    @Override
    public String pack(BankReconciliationRequest bankReconciliationRequest) {
        String accNo = bankReconciliationRequest.getAccNo();
        LocalDate transDate = bankReconciliationRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        Map<String, Object> paramsMap = bankReconciliationRequest.getParamsMap();
        // seqNo must be supplied by the caller as a String; a missing entry makes the packet id
        // the text null0001, and a non-String value fails the cast.
        String seqNo = (String) paramsMap.get("seqNo");
        // The packet id is the batch id plus the suffix 0001; for example, seqNo ABC123 gives
        // ABC1230001.
        String clientPatchID = seqNo + "0001";
        Element headElement = OFDPacker.buildHead("b2e004036", seqNo);
        Element transContentElement = OFDPacker.buildB2e004036TransContent(clientPatchID, accNo, transDate);
        Element systemHeadElement = OFDPacker.buildSystemHead();
        // Joins the system head, the head and the transaction content into the XML request text
        // that is sent as the body.
        String requestToXml = OFDPacker.requestToXml(systemHeadElement, headElement, transContentElement);
        logger.info("CEB_DC-b2e004036-{}-{}-请求报文：\n{}", new Object[]{accNo, transDateStr, requestToXml});
        return requestToXml;
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest bankReconciliationRequest, String responseStr) {
        String accNo = bankReconciliationRequest.getAccNo();
        LocalDate transDate = bankReconciliationRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        logger.info("CEB_DC-b2e004036-{}-{}-响应报文：{}\n", new Object[]{accNo, transDateStr, responseStr});
        // The reply is parsed as GBK-encoded XML, and the root goes to handleErrorResponse before
        // any TransContent lookup, so an error-shaped reply is handed to that helper first.
        Element root = JDomUtils.str2DocGBK(responseStr).getRootElement();
        // 异常挡板
        OFDParse.handleErrorResponse(root, "b2e004036");
        Element transContentElement = OFDParse.getUnNullChildElement(root, "TransContent");
        String returnCode = OFDParse.getChildText(transContentElement, "ReturnCode");
        String returnMsg = OFDParse.getChildText(transContentElement, "ReturnMsg");
        // Acceptance needs both ReturnCode 0000 and RespData Flag 0; any other combination,
        // including 0000 with a different Flag, falls through to the exception below.
        if (Objects.equals(returnCode, "0000")) {
            Element respDataElement = OFDParse.getUnNullChildElement(transContentElement, "RespData");
            String flag = OFDParse.getChildText(respDataElement, "Flag");
            if (Objects.equals(flag, "0")) {
                Map<String, Object> paramsMap = bankReconciliationRequest.getParamsMap();
                String seqNo = (String) paramsMap.get("seqNo");
                // Rebuilt with the same rule as pack, so the ids returned match those sent,
                // provided the params map still holds the same seqNo.
                String clientPatchID = seqNo + "0001";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ClientBchID", seqNo);
                jsonObject.put("ClientPchID", clientPatchID);
                return BankReconciliationResponseEB.success(jsonObject.toJSONString());
            }
        }
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(ResManager.loadKDString("b2e004036接口返回错误：错误码：[", "BankReconciliationFileAppointmentImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
        errorMsg.append(ResManager.loadKDString("错误描述[", "BankReconciliationFileAppointmentImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
        // The message carries the bank's ReturnCode and ReturnMsg so the caller can see why the
        // booking was refused.
        throw new ReceiptException(errorMsg.toString());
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
        return "b2e004036";
    }

    /**
     * 业务名称
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行银行对账单文件下载请求", "BankReconciliationFileAppointmentImpl_2", "ebg-receipt-banks-ceb-dc", new Object[0]);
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
        uriBuilder.append("/ent/b2e004036.do?");
        uriBuilder.append("usrID=").append(userID);
        uriBuilder.append("&userPassword=").append(cipher);
        // Sigdata is always sent as 1 for this transaction; the query class does not send it.
        uriBuilder.append("&Sigdata=").append("1");
        connectionFactory.setUri(uriBuilder.toString());
        connectionFactory.setHttpHeader("Content-Type", "application/xml");
    }
}
