/*
 * Polls the outcome of an earlier b2e004032 appointment with transcode b2e004034 and turns a ready
 * result into a list of downloadable files. pack gives each call its own sequence number, built
 * from the configured CIF number, the formatted transaction date and a generated sequence. It
 * carries the appointment's ClientBchID and ClientPchID from the request params into the XML body.
 * parse decides by the Status field: 0 returns the file name and path of each entry in
 * BatchRespList, 2 throws with the RetryErrorEnum.BANK_PROCESSING message, and every other value
 * throws a ReceiptException. configFactory sets the URI with the user ID and the cipher only.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd;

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
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Description: OFD回单文件下载请求
 */
public class BankReceiptFileAppointmentQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileAppointmentQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The config is needed here only for the CIF number that prefixes seqNo.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        //账号
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // ClientBchID and ClientPchID must be Strings stored under exactly the keys that
        // BankReceiptFileAppointmentImpl.parse writes; a missing key passes null on to OFDPacker.
        Map<String, Object> paramsMap = request.getParamsMap();
        //由上一个报文返回的 ClientBchID
        String clientBchID = (String) paramsMap.get("ClientBchID");
        //由上一个报文返回的 ClientPchID
        String clientPchID = (String) paramsMap.get("ClientPchID");
        String cifNo = config.getCifNo();
        //企业cif号+yyyyMMdd+16位序列号
        String seqNo = cifNo + transDateStr + Sequence.gen16Sequence();

        // This patch ID belongs to the new seqNo of this query, so it differs from the
        // appointment's ClientPchID; both are passed into the trans content.
        String clientPatchID = seqNo + "0001";
        // 请求交易报文
        Element headElement = OFDPacker.buildHead("b2e004034", seqNo);

        Element transContentElement = OFDPacker.buildB2e004034TransContent(clientPatchID, clientBchID, clientPchID);

        Element systemHeadElement = OFDPacker.buildSystemHead();

        //合成后的最后结果
        String requestStr = OFDPacker.requestToXml(systemHeadElement, headElement, transContentElement);
        logger.info("CEB_DC-b2e004034-{}-{}-请求报文：\n{}", accNo, transDateStr, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        logger.info("CEB_DC-b2e004034-{}-{}-响应报文：{}\n", accNo, transDateStr, responseStr);
        // The response text is turned into a JDOM document before any field is read.
        Document document = JDomUtils.str2DocGBK(responseStr);
        Element root = document.getRootElement();

        //检查异常节点
        OFDParse.handleErrorResponse(root, "b2e004034");

        Element transContentElement = OFDParse.getUnNullChildElement(root, "TransContent");

        String returnCode = OFDParse.getChildText(transContentElement, "ReturnCode");
        String returnMsg = OFDParse.getChildText(transContentElement, "ReturnMsg");
        // Status alone picks the outcome; ReturnCode and ReturnMsg only feed the error messages.
        String status = OFDParse.getChildText(transContentElement, "Status");
//          0-有回单待下载;1-查询异常;2-银行自动申请回单中;3-无回单记录(状态为3时，回单文件部分无)
//          4-历史回单笔数超过最大值限制，文件生成失败
        if (Objects.equals(status, "0")) {
            Element batchRespListElement = OFDParse.getUnNullChildElement(transContentElement, "BatchRespList");
            // Every child of BatchRespList is read as one file entry whatever its tag name, and an
            // empty list still returns success with no files.
            List<Element> batchRespList = batchRespListElement.getChildren();
            // 16 is only an initial capacity; the list grows with the number of entries.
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
            // The success payload here is a List of ReceiptQueryInfo, not a string as in the
            // appointment step.
            return BankReceiptResponseEB.success(receiptQueryInfoList);
        } else if (Objects.equals(status, "1")) {
            // Unlike statuses 3 and 4, whose messages are fixed texts, this message carries the
            // bank's ReturnCode and ReturnMsg.
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(ResManager.loadKDString("b2e004034接口返回错误：错误码：[", "BankReceiptFileAppointmentQueryImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
            errorMsg.append(ResManager.loadKDString("错误描述[", "BankReceiptFileAppointmentQueryImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        } else if (Objects.equals(status, "2")) {
//          2-银行自动申请回单中 （如果查询时状态为2，重新查询）
            throw new ReceiptException(RetryErrorEnum.BANK_PROCESSING.getMsg());
        } else if (Objects.equals(status, "3")) {
//          3-无回单记录(状态为3时，回单文件部分无)  (退出)
            throw new ReceiptException(ResManager.loadKDString("无回单记录", "BankReceiptFileAppointmentQueryImpl_2", "ebg-receipt-banks-ceb-dc", new Object[0]));
        } else if (Objects.equals(status, "4")) {
//          4-历史回单笔数超过最大值限制，文件生成失败（退出）
            throw new ReceiptException(ResManager.loadKDString("历史回单笔数超过最大值限制，文件生成失败", "BankReceiptFileAppointmentQueryImpl_3", "ebg-receipt-banks-ceb-dc", new Object[0]));
        } else {
            // A missing Status element reads as null and ends here too, with the same message as
            // status 1.
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(ResManager.loadKDString("b2e004034接口返回错误：错误码：[", "BankReceiptFileAppointmentQueryImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
            errorMsg.append(ResManager.loadKDString("错误描述[", "BankReceiptFileAppointmentQueryImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        }

    }

    @Override
    public String getDeveloper() {
        return "LV";
    }

    @Override
    public String getBizCode() {
        // The same transcode is sent in the download request's JSON body.
        return "b2e004034";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行银行回单文件下载请求",  "BankReceiptFileAppointmentQueryImpl_4", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        //获取银行登录ID
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        String userId = config.getUserID();

        // Unlike the appointment URI, no Sigdata flag is added, and the values are appended
        // without URL encoding.
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("/ent/b2e004034.do?");
        uriBuilder.append("usrID=").append(userId);
        uriBuilder.append("&userPassword=").append(cipher);
        factory.setUri(uriBuilder.toString());
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
