/*
 * Sends the NWHD01 transaction to list one account's receipts for a single day, one page at a
 * time, and turns the reply into one string map per receipt. pack reads the page number from the
 * params map and fixes the record count at 20. getRequestParams sets the start and end dates to
 * the same day, and getRequestXml adds the login settings from CCBDCCommConfig. parse checks the
 * return code, then copies each DETAILLIST entry, together with the page fields, into a map. Every
 * failure inside parse leaves as a ReceiptException.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class BankReceiptListQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptListQueryApiImpl.class);

    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        Map<String, Object> paramMap = request.getParamsMap();
        // The value is cast to String, so callers must store the page as text, as the fetch-list
        // loop does with i + "".
        String page = (String) paramMap.get("page");
        // The fixed 20 is sent as TOTAL_RECORD on every page request.
        Map<String, String> params = getRequestParams(accNo, transDate, page, "20");
        String requestStr = getRequestXml(params);
        return requestStr;

    }

    public BankReceiptResponseEB parse(BankReceiptRequest request, String response) {
        logger.info("中国建设银行外联版获取回单列表-响应报文：\n" + response);
        List<Map<String, String>> mapList = new ArrayList<>(16);
        try {
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
            String returnCode = JDomExtUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
            String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
            // Any code other than 000000 throws here, but the throw is inside the try, so the
            // catch below decides the final message.
            if (!"000000".equals(returnCode)) {
                throw new ReceiptException(String.format(
                        ResManager.loadKDString("调用NWHD01接口接收到银行返回的错误报文，返回码[%1$s]:%2$s",
                                "BankReceiptListQueryApiImpl_4", "ebg-receipt-banks-ccb-dc", new Object[0]), returnCode, returnMsg));
            }
            Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");
            // PAGE and TOTAL_PAGE are read once and repeated in every row map.
            String PAGE = JDomUtils.getChildElement(tx_info, "PAGE").getTextTrim();
            String TOTAL_PAGE = JDomUtils.getChildElement(tx_info, "TOTAL_PAGE").getTextTrim();
            // A reply with no DETAILLIST children yields an empty list, which the fetch-list
            // caller treats as an error.
            List<Element> elements = tx_info.getChildren("DETAILLIST");
            elements.forEach(element -> {
                Map<String, String> map1 = Maps.newHashMapWithExpectedSize(8);
                map1.put("PAGE", PAGE);
                map1.put("TOTAL_PAGE", TOTAL_PAGE);
                String INNER_NO = JDomUtils.getChildElement(element, "INNER_NO").getTextTrim();
                String TRAN_DATE = JDomUtils.getChildElement(element, "TRAN_DATE").getTextTrim();
                String LOG_NO = JDomUtils.getChildElement(element, "LOG_NO").getTextTrim();
                String TX_AMT = JDomUtils.getChildElement(element, "TX_AMT").getTextTrim();
                // A blank amount becomes the letter e, so the amount part of the caller's file
                // name is not empty, for example ..._L1_e.pdf instead of ..._L1_.pdf.
                if (StringUtils.isEmpty(TX_AMT)) {
                    TX_AMT = "e";
                }
                map1.put("TX_AMT", TX_AMT);
                map1.put("INNER_NO", INNER_NO);
                map1.put("TRAN_DATE", TRAN_DATE);
                map1.put("LOG_NO", LOG_NO);
                mapList.add(map1);
            });
        } catch (Exception e) {
            // If the message contains the value configured under NWHD01_ERROR_CODE, it is rethrown
            // unchanged. Otherwise it is wrapped in a retry message that quotes at most the first
            // 160 characters of the reply; for example, a 500-character reply is cut to 160 and a
            // 40-character reply is kept whole.
            if (e.getMessage() != null && e.getMessage().contains(PropertiesConstantsUtils.getValue("NWHD01_ERROR_CODE")))
                throw new ReceiptException(e.getMessage(), e);
            else
                throw new
                        ReceiptException(String.format(ResManager.loadKDString("NWHD01获取回单信息异常（任务将自动重试下载）：%s",
                        "BankReceiptListQueryApiImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]), response.substring(0, Math.min(160, response.length()))), e);
        }


        return BankReceiptResponseEB.success(mapList);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CCB_DC_RECEIPT_LIST_QUERY";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版获取回单列表请求",
                "BankReceiptListQueryApiImpl_3", "ebg-receipt-banks-ccb-dc", new Object[]{});
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    private Map<String, String> getRequestParams(String accNo, LocalDate transDate, String page, String recordNum) {
        Map<String, String> params = Maps.newHashMapWithExpectedSize(8);
        // Start and end are the same yyyyMMdd day, so each request covers exactly one day.
        String STARTDATE = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String ENDDATE = STARTDATE;
        String PAGE = page;
        String TOTAL_RECORD = recordNum;
        params.put("ACC_NO", accNo);
        params.put("STARTDATE", STARTDATE);
        params.put("ENDDATE", ENDDATE);
        params.put("PAGE", PAGE);
        params.put("TOTAL_RECORD", TOTAL_RECORD);
        return params;
    }

    private String getRequestXml(Map<String, String> params) {
        // The login id is read from the current EBContext and decides which settings are sent; a
        // new sequence number becomes REQUEST_SN.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        CCBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBDCCommConfig.class, bankLoginId);
        String CUST_ID = config.getReceipFitchList_clientId();
        String USER_ID = config.getReceipFitchList_userId();
        String PASSWORD = config.getReceipFitchList_psd();
        String TX_CODE = "NWHD01";
        String LANGUAGE = "CN";
        String ACC_NO = params.get("ACC_NO");
        String STARTDATE = params.get("STARTDATE");
        String ENDDATE = params.get("ENDDATE");
        String PAGE = params.get("PAGE");
        String TOTAL_RECORD = params.get("TOTAL_RECORD");

        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);
        Element body = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(body, "ACC_NO", ACC_NO);
        JDomUtils.addChild(body, "STARTDATE", STARTDATE);
        JDomUtils.addChild(body, "ENDDATE", ENDDATE);
        JDomUtils.addChild(body, "PAGE", PAGE);
        JDomUtils.addChild(body, "TOTAL_RECORD", TOTAL_RECORD);
        // The request is written as GB18030, while parse reads the reply as GBK.
        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }
}
