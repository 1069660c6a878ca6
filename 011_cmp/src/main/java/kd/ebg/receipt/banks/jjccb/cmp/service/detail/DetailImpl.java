/*
 * Queries the bank's transaction details (code 200110) for one account, currency and date range,
 * and turns the reply into DetailInfo records. pack builds the XML request inside the common head
 * and adds the length prefix. recv strips everything before the "<ap>" root. parse checks the
 * head's combined code and then splits the pipe-separated record text into fixed-position fields.
 * Callers use each record's serial, counter-account and two reserved values to put together
 * receipt file names.
 */
package kd.ebg.receipt.banks.jjccb.cmp.service.detail;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.jjccb.cmp.service.utils.Common;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom2.Element;

/**
 * 九江银行交易明细查询（200110），明细记录用于组装回单文件名
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is also written into the request head as tr_code.
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细", "DetailImpl_0", "ebg-receipt-banks-jjccb-cmp", new Object[0]);
    }

    /**
     * Requires a request header with an account; getAcnt returns null without one, and reading its
     * account number then throws.
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        Element ap = Common.createCommonHead("200110");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", acnt.getCurrency());
        // Both dates are sent as eight digits with no separators.
        JDomUtils.addChild(body, "start_date", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, RequestContextUtils.getCharset());
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        // Stays empty and is returned as is when the bank reports no records.
        List<DetailInfo> details = new ArrayList<>(8);
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");
        Element body = ap.getChild("body");

        // Success is the combined code "0_0000", succ_flag "0" joined to ret_code "0000"; any
        // other value aborts with code and message.
        BankResponse response = Common.parseBankResponse(head);
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户明细失败，原因：%1$s ,%2$s", "DetailImpl_1",
                    "ebg-receipt-banks-jjccb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }

        // A missing or empty record_num becomes -1, so it is treated the same as zero records.
        String record_num = body.getChildTextTrim("record_num");
        int recordNum = StringUtils.isEmpty(record_num) ? -1 : Integer.parseInt(record_num);
        if (recordNum <= 0) {
            log.info("本次交易明细查询返回结果为空，无交易明细。");
            return new EBBankDetailResponse(details);
        }
        // Read only when records exist; it gives the number of fields per row and must be numeric.
        int fieldNum = Integer.parseInt(body.getChildTextTrim("field_num"));

        // 明细以"|"分隔，首行为字段名
        String[] fields = StringUtils.split(body.getChildTextTrim("serial_record"), "|");
        // Runs from 1 because row 0 of the split text holds the field names.
        for (int i = 1; i <= recordNum; i++) {
            // Example: with 30 fields per row, record 1 starts at index 30 and record 2 at 60.
            int start = i * fieldNum;
            DetailInfo detailInfo = new DetailInfo();
            // Offsets 5, 8, 23 and 24 inside a row; with 30 fields, record 1 reads indexes 35, 38,
            // 53 and 54. Each row needs at least 25 fields.
            detailInfo.setUniqueSeq(fields[start + 5]);
            detailInfo.setOppAccNo(fields[start + 8]);
            detailInfo.setReversed2(fields[start + 23]);
            detailInfo.setReversed1(fields[start + 24]);
            details.add(detailInfo);
        }
        return new EBBankDetailResponse(details);
    }

    /**
     * Strips any prefix before "<ap>" so the reply parses as XML.
     */
    @Override
    public String recv(InputStream inputStream) {
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
