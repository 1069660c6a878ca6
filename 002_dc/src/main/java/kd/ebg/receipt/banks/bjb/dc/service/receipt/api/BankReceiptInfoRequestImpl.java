/*
 * Queries the bank's electronic receipt list for one account and one day, one page at a time. pack
 * builds an XML request for the whole day and a wide amount range, positioned by the instance's
 * current page. parse checks the return code, decides whether this was the last page, and maps
 * each record by its bill number. queryReceiptList creates an instance, starts at page 0 and
 * repeats requests while merging results. The current page and the last-page flag live on the
 * instance, so each query sequence needs its own object.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.api;

import static kd.ebg.receipt.banks.bjb.dc.constants.Constants.*;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bjb.dc.constants.Constants;
import kd.ebg.receipt.banks.bjb.dc.service.receipt.login.LoginImpl;
import kd.ebg.receipt.banks.bjb.dc.service.util.PackerUtil;
import kd.ebg.receipt.banks.bjb.dc.service.util.ParserUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.jdom2.Element;

public class BankReceiptInfoRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        // init root element
        Element root = new Element(BCCBE_BANK_DATA);
        // The head carries the op name and a freshly generated serial number, so every page
        // request gets its own serial.
        Element head = PackerUtil.createRequestHead(RECEIPT_OP, Sequence.genSequence());
        // init ReqParam element
        Element param = JDomUtils.addChild(head, REQ_PARAM);
        // 交易账号
        JDomUtils.addChild(param, "accountNo", accNo);
        // 批次号
        JDomUtils.addChild(param, "billNumber", EMPTY);
        // 交易起始日期
        JDomUtils.addChild(param, "beginDate", transDateStr);
        // 交易截止日期
        JDomUtils.addChild(param, "endDate", transDateStr);
        // 起始交易金额
        JDomUtils.addChild(param, "beginAmt", "0.00");
        // 截止交易金额
        JDomUtils.addChild(param, "endAmt", "999999999999.00");
        // 翻页起始位置
        int currentPage = Integer.parseInt(getCurrentPage());
        // The start position is 1-based: page 0 starts at 1, page 1 at 1000 (1 × 999 + 1), page 2
        // at 1999.
        JDomUtils.addChild(param, "turnPageBeginPos", String.valueOf(currentPage * pageSize + 1));
        // 每页显示条数
        JDomUtils.addChild(param, "turnPageShowNum", String.valueOf(pageSize));

        JDomUtils.addChild(root, head);
        // The XML tree is serialized together with the op name by PackerUtil into the final
        // request string.
        String requestStr = PackerUtil.joinRequest(root, RECEIPT_OP);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        // Responses are decoded with GB18030, the same charset configured for transport.
        Element root = JDomUtils.string2Root(responseStr, TRAN_CHARSET);
        BankResponse bankResponse = ParserUtil.parserRep(root);
        // Any return code other than "0" throws IllegalStateException carrying the bank's code and
        // message, so no partial data is returned.
        Preconditions.checkState(SUCCESS.equalsIgnoreCase(bankResponse.getResponseCode()),
                String.format(ResManager.loadKDString("查询失败，银行返回码:%1$s,错误信息:%2$s", "BankReceiptInfoRequestImpl_1", "ebg-receipt-banks-bjb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));

        Element opReq = JDomUtils.getUnNullChildElement(root, OPREP);
        // opResult directly under opRep holds paging totals, while the record rows are the
        // opResult children of opResultSet.
        Element opResult = JDomUtils.getUnNullChildElement(opReq, OP_RESULT);

        Element resultSet = JDomUtils.getUnNullChildElement(opReq, OP_RESULT_SET);
        List<Element> result = resultSet.getChildren(OP_RESULT);

        // 设置当前页已经是最后一页
        String turnPageTotalNumStr = JDomUtils.getUnNullChildText(opResult, "turnPageTotalNum");
        // A missing or non-numeric total makes parseInt throw, which aborts the query.
        int turnPageTotalNum = Integer.parseInt(turnPageTotalNumStr);
        int currentPage = Integer.parseInt(getCurrentPage());
        // Ends paging when this page's end covers the total, or when the bank returned no rows, so
        // the loop cannot spin on empty pages. Example: with a total of 1500, page 0 gives 1500 ≤
        // 999, false; page 1 gives 1500 ≤ 1998, true.
        if (turnPageTotalNum <= (currentPage + 1) * pageSize || result.isEmpty()) {
            setLastPage(true);
        }

        Map<String, JSONObject> resultMap = Maps.newHashMapWithExpectedSize(16);
        result.forEach(element -> {
            String billNumber = JDomUtils.getUnNullChildText(element, "billNumber");
            String kernelNum = JDomUtils.getUnNullChildText(element, "kernelNum");
            String amount = JDomUtils.getUnNullChildText(element, "amount");
            String lendingDirection = JDomUtils.getUnNullChildText(element, "lendingDirection"); // (借) / (贷)
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serialNo", kernelNum);
            jsonObject.put("amount", amount);
            jsonObject.put("cdFlag", lendingDirection);
            // Keyed by bill number, so a later row with the same bill number replaces an earlier
            // one.
            resultMap.put(billNumber, jsonObject);
        });

        return BankReceiptResponseEB.success(resultMap);
    }

    @Override
    public String getDeveloper() {
        return Constants.DEVEPLOER;
    }

    @Override
    public String getBizCode() {
        return RECEIPT_OP;
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Connections go through the shared LoginImpl instance's session setup.
        LoginImpl.getInstance().configFactoryForSession(factory, false);
    }

    /**
     * Collects all receipt list pages for the account and date into one map of bill number to a
     * JSON object with serialNo, amount and cdFlag.
     */
    public static Map<String, JSONObject> queryReceiptList(String accNo, LocalDate transDate) {
        BankReceiptInfoRequestImpl bankReceiptInfoRequest = new BankReceiptInfoRequestImpl();
        // pack reads this page number and parse sets the last-page flag, so both must be reset
        // before the first request.
        bankReceiptInfoRequest.setCurrentPage("0"); // 页码从0开始
        bankReceiptInfoRequest.setLastPage(false);
        // 回调结果集
        Map<String, JSONObject> receiptResponseEBData = Maps.newHashMapWithExpectedSize(16);
        // 分页查询电子回单列表
        while (!bankReceiptInfoRequest.isLastPage()) {
            BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                    .transDate(transDate).accNo(accNo)
                    .build();
            BankReceiptResponseEB bankReceiptResponseEB = bankReceiptInfoRequest.doBiz(bankReceiptRequest);
            Map<String, JSONObject> responseEBData = (Map<String, JSONObject>) bankReceiptResponseEB.getData();
            int currentPage = Integer.parseInt(bankReceiptInfoRequest.getCurrentPage());
            // The page is advanced after each request so the next pack asks for the following 999
            // rows.
            bankReceiptInfoRequest.setCurrentPage(currentPage + 1);
            // Pages are merged by bill number; a bill number repeated on a later page overwrites
            // the earlier entry.
            receiptResponseEBData.putAll(responseEBData);
        }
        return receiptResponseEBData;
    }

}
