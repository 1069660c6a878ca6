/*
 * Sends the b2e004032 appointment that asks the bank to prepare receipt files for one account and
 * transaction date, the step before the b2e004034 query. pack builds the XML body through
 * OFDPacker from the request's account and date and the seqNo in its params map. configFactory
 * builds the URI with the user ID, the cipher and a Sigdata flag chosen by the age of the date in
 * the running params. parse accepts only ReturnCode 0000 with Flag 0 and then returns a JSON
 * string whose ClientBchID and ClientPchID keys are the ones BankReceiptFileAppointmentQueryImpl
 * reads from its params map; every other outcome throws ReceiptException.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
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
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 银行回单文件预约
 */
public class BankReceiptFileAppointmentImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileAppointmentImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        Map<String, Object> paramsMap = request.getParamsMap();

        // The caller must put a String seqNo in the params map; any other type fails the cast, and
        // a missing entry makes clientPatchID the text null0001.
        String seqNo = (String) paramsMap.get("seqNo");
        // The patch ID is the batch ID with 0001 appended, so seqNo ABC gives ABC0001; parse
        // rebuilds it the same way, so the ID it returns matches the one sent only while the
        // params map still holds the same seqNo.
        String clientPatchID = seqNo + "0001";

        // 请求交易报文
        Element headElement = OFDPacker.buildHead("b2e004032", seqNo);

        Element transContentElement = OFDPacker.buildB2e004032TransContent(clientPatchID, accNo, transDate);

        Element systemHeadElement = OFDPacker.buildSystemHead();

        //合成后的最后结果
        String requestStr = OFDPacker.requestToXml(systemHeadElement, headElement, transContentElement);
        logger.info("CEB_DC-b2e004032-{}-{}-请求报文：\n{}", accNo, transDateStr, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        logger.info("CEB_DC-b2e004032-{}-{}-响应报文：{}\n", accNo, transDateStr, responseStr);
        Document document = JDomUtils.str2DocGBK(responseStr);
        Element root = document.getRootElement();

        //检查异常节点
        OFDParse.handleErrorResponse(root, "b2e004032");

        Element transContentElement = OFDParse.getUnNullChildElement(root, "TransContent");
        String returnCode = OFDParse.getChildText(transContentElement, "ReturnCode");
        String returnMsg = OFDParse.getChildText(transContentElement, "ReturnMsg");
        // Objects.equals lets a missing ReturnCode or Flag fall through to the exception below
        // instead of raising a NullPointerException.
        if (Objects.equals(returnCode, "0000")) {
            Element respDataElement = OFDParse.getUnNullChildElement(transContentElement, "RespData");
            String flag = OFDParse.getChildText(respDataElement, "Flag");
            if (Objects.equals(flag, "0")) {
                Map<String, Object> paramsMap = request.getParamsMap();

                // The batch IDs are taken from the request params, not from the response, so they
                // repeat what pack sent.
                String seqNo = (String) paramsMap.get("seqNo");
                String clientPatchID = seqNo + "0001";
                //此处解析为JSON格式，包括ClientBchID 以及 ClientPchID 供后面的接口调用
                JSONObject jsonObject = new JSONObject();
                //ClientBchID	客户端批次编号
                jsonObject.put("ClientBchID", seqNo);
                //ClientPchID	客户端批次下的分批编号
                jsonObject.put("ClientPchID", clientPatchID);
                return BankReceiptResponseEB.success(jsonObject.toJSONString());
            }
        }

        // Reached when ReturnCode is not 0000 or Flag is not 0; for ReturnCode 0000 with Flag 1
        // the message still shows code [0000], and a missing ReturnMsg is appended as null.
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(ResManager.loadKDString("b2e004032接口返回错误：错误码：[" , "BankReceiptFileAppointmentImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnCode).append("]");
        errorMsg.append(ResManager.loadKDString("错误描述[" , "BankReceiptFileAppointmentImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0])).append(returnMsg).append("]");
        throw new ReceiptException(errorMsg.toString());
    }

    @Override
    public String getDeveloper() {
        return "LV";
    }

    @Override
    public String getBizCode() {
        return "b2e004032";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("光大银行银行回单文件下载请求",  "BankReceiptFileAppointmentImpl_2", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        //获取银行登录ID
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CebDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class, bankLoginId);
        String cipher = config.getCipher();
        String userId = config.getUserID();
        Map<String, String> paramMap = EBContext.getContext().getRunningParams();
        //调阅日期
        String transDateStr = paramMap.get("transDateStr");
        // The date that decides Sigdata comes from the transDateStr running param, not from the
        // request's transDate used by pack, so it is set apart from the body's date.
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        // Period.between counts whole months from the date to today. A date 12 months and 30 days
        // back gives 12 and Sigdata 1, a date 13 months back gives 13 and Sigdata 2, and a future
        // date gives a negative count and Sigdata 1.
        Period next = Period.between(transDate, LocalDate.now());
        long months = next.toTotalMonths();
        //调阅日期距今不足13个月时Sigdata为1，否则为2

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("/ent/b2e004032.do?");
        uriBuilder.append("usrID=").append(userId);
        uriBuilder.append("&userPassword=").append(cipher);
        if (months < 13) {
            uriBuilder.append("&Sigdata=").append("1");
        } else {
            uriBuilder.append("&Sigdata=").append("2");
        }
        factory.setUri(uriBuilder.toString());
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
