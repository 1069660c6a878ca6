/*
 * Asks the bank for the file name of one receipt and returns it. pack reads the account number and
 * the "inner_no" entry of the request's parameter map, and getFileRequestXml puts both into a TX
 * request with service code NWHD02. The login credentials come from the CCBDCCommConfig built for
 * the bank login ID of the current EBContext. parse hands the reply to parseFileRequest, which
 * checks RETURN_CODE and then FILE_SUCCESS before it reads FILE_NAME. Any failure while parsing
 * leaves parse as a ReceiptException.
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
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * @Description 中国建设银行对账回单文件名请求API(外联)
 */
public class BankReceiptNameQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {


    /**
     * Static, so one logger is shared by every instance of this class.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptNameQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest btr) {

        String accNo = btr.getAccNo();
        Map<String, Object> paramMap = btr.getParamsMap();
        // The caller must put the download number under the key "inner_no" as a String, because
        // the value is cast without a check and becomes DOWNLOAD_NOS.
        String innerNo = (String)paramMap.get("inner_no");

        String requestStr = getFileRequestXml(accNo, innerNo);
        return requestStr;
    }


    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest btr, String response) {
        logger.info("中国建设银行外联版获取回单文件名-响应报文：\n" + response);
        String filename = "";
        try {
            // 解析响应报文,响应码,FILE_SUCCESS
            filename = parseFileRequest(response);

        } catch (Exception e) {
            // A message that contains the configured NWHD01_ERROR_CODE value is rethrown
            // unchanged. Any other failure is wrapped in a retry message that quotes at most the
            // first 160 characters of the reply: a 500-character reply contributes characters 0 to
            // 159, and a 40-character reply contributes all 40. The ReceiptExceptions thrown
            // inside parseFileRequest also pass through this check.
            if (e.getMessage().contains(PropertiesConstantsUtils.getValue("NWHD01_ERROR_CODE"))) {
                throw new ReceiptException(e.getMessage(), e);
            } else {
                throw new ReceiptException(String.format(ResManager.loadKDString("NWHD01获取回单信息异常（任务将自动重试下载）：%s", "BankReceiptNameQueryApiImpl_5", "ebg-receipt-banks-ccb-dc", new Object[]{}), response.substring(0, Math.min(160, response.length()))), e);
            }
        }
        // The success result carries the trimmed FILE_NAME text, which is only reached after both
        // status checks pass.
        return BankReceiptResponseEB.success(filename);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Fixed business code that identifies this operation, separate from the NWHD02 service
        // code sent to the bank.
        return "CCB_DC_RECEIPT_NAME_QUERY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版获取回单文件名请求", "BankReceiptNameQueryApiImpl_2", "ebg-receipt-banks-ccb-dc", new Object[]{});
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // Only delegates to the parent, so connection setup is the same as in
        // AbstractBankReceiptImpl.
        super.configFactory(connectionFactory);
    }

    /**
     * 获取文件请求xml
     */
    private String getFileRequestXml(String accNo, String innerNo) {

        // 请求序号
        String REQUEST_SN = Sequence.gen16NumSequence()+ "";

        // 通过EBContext类，然后调用getBankLoginID()方法从账户信息中获取连接。
        // 返回连接代码，有多个连接，配置了外联地址的连接
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // 通过CCBDCCommConfig类，然后调用
        // buildConfig 方法生成config模型。
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBDCCommConfig.class, bankLoginId);

        // 客户号
        String CUST_ID = config.getReceipFitchList_clientId();
        // 用户号
        String USER_ID = config.getReceipFitchList_userId();
        // 密码
        String PASSWORD = config.getReceipFitchList_psd();

        // 业务代码(服务号)
        String TX_CODE = "NWHD02";
        // 语言类别
        String LANGUAGE = "CN";

        // The header gets a new request serial number from Sequence on each call, followed by the
        // customer, user and password values from the config. TX_CODE and LANGUAGE come after
        // them, and the TX_INFO body is added last.
        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);

        // The body holds only the account number and the download number.
        Element body = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(body, "ACC_NO", accNo);
        JDomUtils.addChild(body, "DOWNLOAD_NOS", innerNo);

        // 以字符串返回 Document 对象。
        String content = JDomExtUtils.doc2StrGB18030(new Document(root));
        // The request is serialized as GB18030, while parseFileRequest reads the reply as GBK.
        return content;
    }

    /**
     * 解析文件名请求返回的数据
     */
    private String parseFileRequest(String response) {
        String fileName = "";
        // 根节点
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        // TX_INFO
        Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");
        // 响应码
        String returnCode = JDomUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
        // 响应内容
        String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
        // Only the return code "000000" passes. Any other code throws with the bank's code and
        // message before TX_INFO is read.
        if (!"000000".equals(returnCode)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("调用NWHD02接口接收到银行返回的错误报文，返回码[%1$s]：%2$s", "BankReceiptNameQueryApiImpl_6", "ebg-receipt-banks-ccb-dc", new Object[]{}), returnCode, returnMsg));
        }
        // 文件请求状态
        String FILE_SUCCESS = JDomUtils.getChildElement(tx_info, "FILE_SUCCESS").getTextTrim();
        // FILE_SUCCESS must be exactly "0". Otherwise the whole reply goes into the exception
        // message, not just a 160-character prefix.
        if (!"0".equalsIgnoreCase(FILE_SUCCESS)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("NWHD02查询回单文件失败：%s", "BankReceiptNameQueryApiImpl_7", "ebg-receipt-banks-ccb-dc", new Object[]{}), response));
        }
        // 文件名
        fileName = JDomUtils.getChildElement(tx_info, "FILE_NAME").getTextTrim();

        return fileName;
    }
}
