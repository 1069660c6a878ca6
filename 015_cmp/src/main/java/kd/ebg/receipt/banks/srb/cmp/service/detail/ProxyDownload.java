/*
 * Downloads the text of a named file for DetailImpl. pack sends a simulator XML request whose head
 * carries bizType fetchFile and whose body holds reqPara/fileName. configFactory points the
 * connection at the front port configured for the current bank login. parse returns the
 * fileContent text as a successful BankReceiptResponseEB. Before the content is read, the reply
 * must pass two checks, first the head rspcode and then body/rspPara/status/code, and either
 * failure throws a service exception.
 */
package kd.ebg.receipt.banks.srb.cmp.service.detail;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.srb.cmp.service.CommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

/**
 * @Description 明细文件下载业务
 */
public class ProxyDownload extends AbstractBankReceiptImpl implements IBankReceipt {

    private static final String BIZ_TYPE = "fetchFile";

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String fileName = bankReceiptRequest.getRequestStr();

        Element simulator = JDomUtils.createRoot("simulator");
        Element head = createHead(BIZ_TYPE);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);

        // Unlike DetailImpl's request, this one is serialized with root2String in the EBContext
        // charset.
        return JDomUtils.root2String(simulator, EBContext.getContext().getCharsetName());
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        BankResponse response = parseHeader(root);
        // The head code must equal BIZ_SUCCESS exactly, case included.
        if (!"BIZ_SUCCESS".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("明细文件下载异常，响应码：%1$s,响应信息：%2$s", "ProxyDownload_0",
                            "ebg-receipt-banks-srb-cmp", new Object[0]), response.getResponseCode(),
                            response.getResponseMessage()));
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");

        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code",ResManager.loadKDString("业务状态码",
                "ProxyDownload_1", "ebg-receipt-banks-srb-cmp", new Object[0]));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");

        // The status code, by contrast, is compared ignoring case and may be either BIZ_SUCCESS or
        // SUCCESS.
        if (!("BIZ_SUCCESS".equalsIgnoreCase(ReturnCode) || "SUCCESS".equalsIgnoreCase(ReturnCode))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载失败 ,%1$s %2$s",
                    "ProxyDownload_2", "ebg-receipt-banks-sjb-cms", new Object[0]), ReturnCode, ReturnMsg));
        }

        // The trimmed fileContent text becomes the data that DetailImpl splits into records.
        String fileContent = JDomUtils.getChildTextTrim(rspPara, "fileContent");

        return BankReceiptResponseEB.success(fileContent);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The config is looked up by the bank login ID of the current EBContext, and only its
        // front port is applied to the factory.
        CommConfig config = EBConfigBuilder.getInstance().buildConfig(CommConfig.class, bankLoginId);
        String frontPort = config.getFrontPort();
        factory.setPort(frontPort);
    }

    /**
     * Builds the request head with values taken at call time: reqDate as yyyyMMdd, reqTime as
     * hours, minutes and seconds joined by hyphens (14:05:09 becomes 14-05-09), the given bizType
     * and a generated sequence number.
     */
    public static Element createHead(String bizType) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "reqDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(head, "reqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH-mm-ss")));
        JDomUtils.addChild(head, "bizType", bizType);
        JDomUtils.addChild(head, "sequence", Sequence.genSequence());
        return head;
    }

    /**
     * Copies rspcode and rspMsg from the root's head into a BankResponse; the reply must use these
     * exact spellings, with a lowercase c in rspcode and a capital M in rspMsg.
     */
    public static BankResponse parseHeader(Element root) {
        Element Head = JDomUtils.getUnNullChildElement(root, "head");
        String IBSReturnCode = JDomUtils.getUnNullChildTextTrim(Head, "rspcode");
        String IBSReturnMsg = JDomUtils.getUnNullChildTextTrim(Head, "rspMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }

}
