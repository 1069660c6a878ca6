/*
 * Asks the bank for the first page of receipt entries for one account on one day and returns the
 * total page count that the reply reports. pack passes the account number and transaction date to
 * getRequestParams with page "1" and page size "20". getRequestXml then turns those parameters
 * into a TX request with service code NWHD01. parse reads the reply as GBK and checks RETURN_CODE.
 * It then builds one map per DETAILLIST entry, but only the TOTAL_PAGE value of the first map
 * reaches the result. Parsing failures are rethrown as ReceiptException, with the same
 * NWHD01_ERROR_CODE check as the file-name query.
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
 * @Description 中国建设银行对账回单总页数请求API(外联)
 */
public class BankReceiptPageNumQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    /**
     * Static logger shared by all instances of this class.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptPageNumQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest btr) {
        String accNo = btr.getAccNo();
        LocalDate transDate = btr.getTransDate();
        // Page and page size are fixed here, so this request always fetches page 1 with 20 records
        // per page, whatever the total.
        Map<String, String> params = getRequestParams(accNo, transDate, "1", "20");
        String requestStr = getRequestXml(params);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest btr, String response) {
        logger.info("中国建设银行外联版获取回单总页数-响应报文：\n" + response);
        // 回单明细数据
        List<Map<String, String>> mapList = new ArrayList<>(16);
        try {
            // 根节点
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();

            // 响应码
            String returnCode = JDomExtUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
            // 响应内容
            String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
            // Only "000000" counts as success. Any other code throws with the bank's code and
            // message, and the catch block below handles that exception too.
            if (!"000000".equals(returnCode)) {
                throw new ReceiptException(String.format(ResManager.loadKDString("调用NWHD01接口接收到银行返回的错误报文，返回码[%1$s]：%2$s", "BankReceiptPageNumQueryApiImpl_4", "ebg-receipt-banks-ccb-dc", new Object[]{}), returnCode, returnMsg));
            }
            Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");
            // 查询的页码
            String PAGE = JDomUtils.getChildElement(tx_info, "PAGE").getTextTrim();
            // 总页数
            String TOTAL_PAGE = JDomUtils.getChildElement(tx_info, "TOTAL_PAGE").getTextTrim();

            // DETAILLIST列表
            List<org.jdom2.Element> elements = tx_info.getChildren("DETAILLIST");
            // Each DETAILLIST element becomes its own map. Every map repeats the same PAGE and
            // TOTAL_PAGE strings and adds that entry's INNER_NO, TRAN_DATE and LOG_NO, so a reply
            // with 3 DETAILLIST elements yields 3 maps.
            elements.forEach(
                    e -> {
                        Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
                        map.put("PAGE", PAGE); // 查询的页码
                        map.put("TOTAL_PAGE", TOTAL_PAGE); // 总页数
                        // 子节点的值
                        String INNER_NO = JDomUtils.getChildElement(e, "INNER_NO").getTextTrim(); // 下载编号
                        String TRAN_DATE = JDomUtils.getChildElement(e, "TRAN_DATE").getTextTrim(); // 对账日期
                        String LOG_NO = JDomUtils.getChildElement(e, "LOG_NO").getTextTrim(); // 交易流水号
                        map.put("INNER_NO", INNER_NO);
                        map.put("TRAN_DATE", TRAN_DATE);
                        map.put("LOG_NO", LOG_NO);
                        // 加入List
                        mapList.add(map);
                    }
            );
        } catch (Exception e) {
            // A message that contains the configured NWHD01_ERROR_CODE value is rethrown as is.
            // Anything else is wrapped in a retry message that quotes at most the first 160
            // characters of the reply.
            if (e.getMessage().contains(PropertiesConstantsUtils.getValue("NWHD01_ERROR_CODE"))) {
                throw new ReceiptException(e.getMessage(), e);
            } else {
                throw new ReceiptException(String.format(ResManager.loadKDString("NWHD01获取回单信息异常（任务将自动重试下载）：%s", "BankReceiptPageNumQueryApiImpl_5", "ebg-receipt-banks-ccb-dc", new Object[]{}), response.substring(0, Math.min(160, response.length()))), e);
            }
        }

        // The count is taken from the first entry's TOTAL_PAGE. A reply with no DETAILLIST entries
        // gives 0, even if its TOTAL_PAGE element holds another number. This parse runs after the
        // try block, so a non-numeric TOTAL_PAGE raises a NumberFormatException that is not turned
        // into a ReceiptException.
        int totalPage = 0;
        if (mapList.size() > 0) {
            totalPage = Integer.parseInt(mapList.get(0).get("TOTAL_PAGE"));
        }
        return BankReceiptResponseEB.success(totalPage);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Fixed business code for this operation, separate from the NWHD01 service code sent to
        // the bank.
        return "CCB_DC_PAGE_NUM_QUERY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版获取回单总页数请求", "BankReceiptPageNumQueryApiImpl_3", "ebg-receipt-banks-ccb-dc", new Object[]{});
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // Only delegates to the parent class.
        super.configFactory(connectionFactory);
    }

    /**
     * 打包获取请求参数
     */
    private Map<String, String> getRequestParams(String accNo, LocalDate transDate, String page, String recordNum) {
        // The date is formatted with the pattern yyyyMMdd, giving eight digits with zero-padded
        // month and day. The same string is used as both start and end date, so the query covers a
        // single day. The map keys match the names that getRequestXml reads back and the element
        // names it writes.
        Map<String, String> params = Maps.newHashMapWithExpectedSize(8);

        // 查询的开始日期
        String STARTDATE = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // 查询的结束日期
        String ENDDATE = STARTDATE;

        // 查询的页码
        String PAGE = page;
        // 每页笔数
        String TOTAL_RECORD = recordNum;

        // 需要的其他参数
        // 账号
        params.put("ACC_NO", accNo);

        // 查询的开始日期
        params.put("STARTDATE", STARTDATE);
        // 查询的结束日期
        params.put("ENDDATE", ENDDATE);
        // 查询的页码
        params.put("PAGE", PAGE);
        // 每页笔数
        params.put("TOTAL_RECORD", TOTAL_RECORD);

        return params;
    }

    /**
     * 获取请求内容xml
     */
    private String getRequestXml(Map<String, String> params) {

        // 通过EBContext类，然后调用getBankLoginID()方法从账户信息中获取连接。
        // 返回连接代码，有多个连接，配置了外联地址的连接
        String bankLoginId = EBContext.getContext().getBankLoginID();

        // 请求序号
        String REQUEST_SN = Sequence.gen16NumSequence() + "";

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
        String TX_CODE = "NWHD01";
        // 语言类别
        String LANGUAGE = "CN";

        // 账号
        String ACC_NO = params.get("ACC_NO");

        // 查询的开始日期
        String STARTDATE = params.get("STARTDATE");
        // 查询的结束日期
        String ENDDATE = params.get("ENDDATE");
        // 查询的页码
        String PAGE = params.get("PAGE");
        // 每页笔数
        String TOTAL_RECORD = params.get("TOTAL_RECORD");

        // The header gets a new request serial number on each call, and the credentials come from
        // the config built for the current context's bank login ID. The order is serial number,
        // customer, user, password, service code and language.
        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);

        // Body elements are written in the order account, start date, end date, page and page
        // size, all taken from the map built by getRequestParams.
        Element body = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(body, "ACC_NO", ACC_NO);
        JDomUtils.addChild(body, "STARTDATE", STARTDATE);
        JDomUtils.addChild(body, "ENDDATE", ENDDATE);
        JDomUtils.addChild(body, "PAGE", PAGE);
        JDomUtils.addChild(body, "TOTAL_RECORD", TOTAL_RECORD);

        // The request is serialized as GB18030, while parse reads the reply as GBK.
        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }


}
