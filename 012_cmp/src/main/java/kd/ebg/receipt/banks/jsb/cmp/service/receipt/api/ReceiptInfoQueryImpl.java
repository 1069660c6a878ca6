/*
 * Queries the bank for one day's receipt entries of an account, ten at a time, and maps each
 * returned dto element to a DetailInfo. queryReceiptList drives the paging: it starts a fresh
 * instance at start position 1 and calls doBiz until parse marks the last page, collecting each
 * page's list. pack writes the current start position into every request, and parse advances that
 * position and decides whether another page remains, so the two share the instance's page state.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt.api;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.jsb.cmp.util.Packer;
import kd.ebg.receipt.banks.jsb.cmp.util.Parser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class ReceiptInfoQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptInfoQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        Element root = Packer.buildHead(getBizCode(), Sequence.genSequence());
        Element body = (Element) JDomUtils.getUnNullChildElement(root, "body");
        JDomUtils.addChild(body, "acctNo", bankReceiptRequest.getAccNo());
        // The account's currency comes from the stored account for this customer and account
        // number. It is converted to the bank's currency code before being sent.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankReceiptRequest.getAccNo(),
                EBContext.getContext().getCustomID());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        JDomUtils.addChild(body, "currency", bankCurrency);
        // The begin and end dates are the same day, so each query covers only the transaction
        // date.
        JDomUtils.addChild(body, "beginDate", bankReceiptRequest.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "endDate", bankReceiptRequest.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The page size of 10 matches the step that parse adds to the start position. If the two
        // differed, rows would be skipped or repeated.
        JDomUtils.addChild(body, "size", "10");
        JDomUtils.addChild(body, "start", getCurrentPage());

        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return buildCommonMsg(xml);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);
        // 返回码非成功时不再翻页
        if (!"0_0000".equals(bankResponse.getResponseCode())) {
            this.setLastPage(true);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询回单列表失败，错误码：%1$s错误信息：%2$s",
                    "ReceiptInfoQueryImpl_0", "ebg-receipt-banks-jsb-cmp", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
        Element body = root.getChild("body");
        List<Element> dtoList = body.getChild("array").getChildren("dto");
        // An empty dto list resets the start position to 1 and ends paging with an empty result.
        if (dtoList.size() == 0) {
            this.setCurrentPage("1");
            this.setLastPage(true);
            return BankReceiptResponseEB.success(new ArrayList<>(1));
        }
        // The start position advances by the page size: 1 becomes 11, and 11 becomes 21.
        String page = String.valueOf((Integer.parseInt(this.getCurrentPage())) + Integer.parseInt("10"));
        this.setCurrentPage(page);
        String total = body.getChildTextTrim("total");
        // Paging ends once total is below the next start position. With a total of 25, the starts
        // are 1, 11 and 21, and after the third page 25 < 31 ends it. With a total of 20, the
        // second page gives 20 < 21 and stops.
        boolean lastPage = Integer.parseInt(total) < Integer.parseInt(this.getCurrentPage());
        this.setLastPage(lastPage);

        List<DetailInfo> totalList = new ArrayList<>(dtoList.size());
        for (int i = 0; i < dtoList.size(); i++) {
            Element dto = dtoList.get(i);
            DetailInfo detail = new DetailInfo();
            detail.setOppAccNo(dto.getChildTextTrim("oppAcctNo"));
            // The amount, the credit/debit flag and extend1 go into the generic reversed slots 1,
            // 2 and 3 of DetailInfo.
            detail.setReversed1(dto.getChildTextTrim("amt"));
            String cdFlag = dto.getChildTextTrim("loanSign");
            String extend1 = dto.getChildTextTrim("extend1");
            // A loanSign equal to the configured CD_CREDIT value is stored as D, and anything else
            // as C. Because Objects.equals is used, a missing loanSign becomes C unless the
            // configured value is also null.
            if (Objects.equals(cdFlag, PropertiesConstantsUtils.getValue("CD_CREDIT"))) {
                cdFlag = "D";
            } else {
                cdFlag = "C";
            }
            detail.setReversed2(cdFlag);
            detail.setReversed3(extend1);
            totalList.add(detail);
        }
        return BankReceiptResponseEB.success(totalList);
    }


    /**
     * 为上行报文加上长度前缀及交易标识
     *
     * @param xmlStr 报文体
     * @return msg
     */
    public static String buildCommonMsg(String xmlStr) {
        int length = getLength(xmlStr);
        StringBuilder buffer = new StringBuilder();
        // Uses the same framing as BankReceiptImpl: the byte length plus two, padded to ten
        // digits, followed by the flag 00.
        buffer.append(formatLen(Integer.toString(length + 2), 10));
        buffer.append("00");// 正常交易，送00，冲正交易，送01
        buffer.append(xmlStr);
        return buffer.toString();
    }

    /**
     * 格式化字符串长度,左补0
     *
     * @param orgStr 要格式化的字符串
     * @param expectedLength 格式化后的字符串长度
     * @return 格式化成功的字符串,出错时返回空串
     */
    public static String formatLen(String orgStr, int expectedLength) {
        try {
            String encoding = RequestContextUtils.getCharset();
            return StringFormater.formatLen(orgStr, expectedLength, true, '0', encoding);
        } catch (Exception e) {
            logger.info("格式化字符串出错，", e);
            return "";
        }

    }

    /**
     * 按当前字符集获取报文的字节长度
     *
     * @param msg 报文
     * @return length,出错时返回0
     */
    public static int getLength(String msg) {
        String encoding = RequestContextUtils.getCharset();
        try {
            int length = msg.getBytes(encoding).length;
            return length;
        } catch (Exception e) {
            logger.info("获取报文头+报文体长度是出错，", e);
            return 0;
        }
    }

    @Override
    public String getDeveloper() {
        return "dev_b";
    }

    @Override
    public String getBizCode() {
        return "0000301T038A9025";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public String recv(InputStream inputStream) {
        // The received text is passed through Parser.parseRecvMsg before it is returned.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    /**
     * Collects every page for one account and date into a single list. A response without data
     * adds nothing, and the loop exits only when isLastPage becomes true.
     */
    public static List<DetailInfo> queryReceiptList(String accNo, LocalDate transDate) {
        List<DetailInfo> result = new ArrayList<>(16);
        ReceiptInfoQueryImpl receiptInfoQuery = new ReceiptInfoQueryImpl();
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().accNo(accNo)
                .transDate(transDate).build();
        // The start position and the last-page flag are set before the first call, because pack
        // reads the start position and the loop tests the flag.
        receiptInfoQuery.setCurrentPage("1");
        receiptInfoQuery.setLastPage(false);
        while (!receiptInfoQuery.isLastPage()) {
            BankReceiptResponseEB response = receiptInfoQuery.doBiz(bankReceiptRequest);
            if (Objects.isNull(response) || Objects.isNull(response.getData())) {
                continue;
            }
            result.addAll((List<DetailInfo>) response.getData());
        }
        return result;
    }
}
