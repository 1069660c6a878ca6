/*
 * Sends the 6W0111 transaction for one receipt file link and checks that the bank answered with
 * success. pack takes the fileLink entry from the request's params map and builds a GB18030 XML
 * request that carries the login settings from CCBDCCommConfig. parse reads the reply as GBK, then
 * either throws with the returned code and message or returns a success with no data.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.CCBDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class BankReceiptDownLoadQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt{
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownLoadQueryApiImpl.class);

    /**
     * The caller must have stored a String under fileLink in the params map; the fixed value
     * CCMSHD is sent as the file path.
     */
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        String fileLink = (String)paramMap.get("fileLink");
        String requestStr = getDownLoadRequest(fileLink,"CCMSHD");
        return requestStr;
    }

    public BankReceiptResponseEB parse(BankReceiptRequest request, String response) {
        logger.info("中国建设银行外联版回单下载请求-响应报文：\n" + response);
        // The reply is parsed as GBK, while getDownLoadRequest writes the request as GB18030.
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        String RETURN_CODE = JDomUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
        String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
        // Only the exact code 000000 counts as success; any other code, including a blank one,
        // throws with the bank's code and message.
        if (!"000000".equals(RETURN_CODE)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("调用6W0111接口接收到银行返回的错误报文，返回码[%1$s]：%2$s",
                    "BankReceiptDownLoadQueryApiImpl_2", "ebg-receipt-banks-ccb-dc", new Object[0]), RETURN_CODE, returnMsg));
        }
        return BankReceiptResponseEB.success();
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CCB_DC_RECEIPT_DOWNLOAD_QUERY";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版回单下载请求",
                "BankReceiptDownLoadQueryApiImpl_1", "ebg-receipt-banks-ccb-dc", new Object[]{});
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    private String getDownLoadRequest(String fileName, String filePath) {
        // A new sequence number is generated for each request and sent as its REQUEST_SN.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        // The login id comes from the current EBContext, so this must run inside the context of
        // the login whose settings should be sent.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBDCCommConfig.class, bankLoginId);
        String CUST_ID = config.getReceipFitchList_clientId();
        String USER_ID = config.getReceipFitchList_userId();
        String PASSWORD = config.getReceipFitchList_psd();
        String TX_CODE = "6W0111";
        String LANGUAGE = "CN";
        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);
        Element body = JDomUtils.addChild(root, "TX_INFO");
        // The first argument, the file link, goes into SOURCE and the second goes into FILEPATH;
        // LOCAL_REMOTE is always 0.
        JDomUtils.addChild(body, "SOURCE", fileName);
        JDomUtils.addChild(body, "FILEPATH", filePath);
        JDomUtils.addChild(body, "LOCAL_REMOTE", "0");
        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }

}
