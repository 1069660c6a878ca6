/*
 * Queries an account's transaction details with trade code 200110. pack builds an XML request for
 * one account, currency and date range and wraps it with Common.createCommonMsg. recv unwraps the
 * raw reply with Common.parseRecvMsg, and parse turns that reply into DetailInfo records. The
 * records come either inline in serial_record or, when the head's file_flag is 1, from a named
 * file whose text ProxyDownload fetches. In both cases the text is a '|'-separated stream that
 * parseRecord cuts into fixed-width rows, using the record and field counts from the body.
 */
package kd.ebg.receipt.banks.srb.cmp.service.detail;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.srb.cmp.service.utils.Common;
import kd.ebg.receipt.banks.srb.cmp.service.utils.Packer;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.atomic.IHisDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom2.Element;

/**
 * 获得交易明细的业务逻辑实现类
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细", "DetailImpl_0",
                "ebg-receipt-banks-srb-cmp", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();

        String tr_code = "200110";

        Element ap = Packer.createCommonHead(tr_code, "0");

        Element body = JDomUtils.addChild(ap, "body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", bankDetailRequest.getBankCurrency());
        // Both dates are sent as eight digits, year then month then day, with no separators.
        JDomUtils.addChild(body, "start_date", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        String encoding = RequestContextUtils.getCharset();
        // The request is serialized without an XML declaration, in the request context charset,
        // before Common.createCommonMsg wraps it into the message that is sent.
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, encoding);
        return Common.createCommonMsg(xmlMsg);

    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {

        List<DetailInfo> details = new ArrayList<>(8);

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);

        Element head = ap.getChild("head");
        Element body = ap.getChild("body");

        BankResponse response = Common.parseBankResponse(head);
        // Any head code other than 0_0000 throws a service exception carrying the code and
        // message, before the body is read.
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户明细失败，原因：%1$s ,%2$s", "DetailImpl_1",
                    "ebg-receipt-banks-srb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }

        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");

        // A missing or blank record_num or field_num leaves -1, while a non-numeric value makes
        // parseInt throw NumberFormatException.
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }

        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }

        // A record count of zero or less, including a missing one, returns an empty list here, so
        // no file is downloaded.
        if (recordNum <= 0) {
            log.error("本次交易明细查询返回结果为空，无交易明细。");
            return new EBBankDetailResponse(details);
        }

        String file_flag = head.getChildTextTrim("file_flag");

        String content = "";
        // file_flag is read from the head, not the body; only the exact value 1 picks the download
        // branch, and any other value, or none, reads serial_record inline.
        if ("1".equals(file_flag)) {
            // 文件
            log.info("本次交易明细查询返回'文件'");
            String file_name = body.getChildTextTrim("file_name");

            try {
                // The file name travels in requestStr, which ProxyDownload.pack writes into
                // reqPara/fileName, and the start date is passed as transDate; any failure is
                // logged and rethrown as a service exception.
                content = (String) new ProxyDownload().doBiz(BankReceiptRequest.builder().accNo(rqst.getAcnt().getAccNo())
                        .transDate(rqst.getStartDate()).requestStr(file_name).build()).getData();
            } catch (Exception e) {
                log.error("[查询交易明细]获取文件失败", e);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("[查询交易明细]获取文件失败",
                        "DetailImpl_2", "ebg-receipt-banks-srb-cmp", new Object[0]), e);
            }

        } else {
            // 报文
            log.info("本次交易明细查询返回'报文'");
            content = body.getChildTextTrim("serial_record");
        }

        log.info("本次交易明细查询返回明细内容：" + content);

        String[][] r2 = parseRecord(content, recordNum, fieldNum);

        // Each row needs at least 25 fields: column 5 becomes the unique sequence, column 8 the
        // opposite account, column 24 the amount kept in reversed1 and column 23 the crdr_flag
        // kept in reversed2.
        for (String[] sub : r2) {
            DetailInfo detailInfo = new DetailInfo();

            String host_serial_no = sub[5];

            String opp_acno = sub[8];

            String crdr_flag = sub[23];

            String amt = sub[24];

            detailInfo.setOppAccNo(opp_acno);
            detailInfo.setReversed1(amt);
            detailInfo.setReversed2(crdr_flag);
            detailInfo.setUniqueSeq(host_serial_no);
            details.add(detailInfo);
        }
        log.info("===解析<交易明细>内容结束===");
        return new EBBankDetailResponse(details);
    }

    /**
     * Splits the text on '|' and copies consecutive groups of fieldNum tokens into rows, skipping
     * the first group; with fieldNum 3 and recordNum 2, row 0 gets tokens 3 to 5 and row 1 gets
     * tokens 6 to 8. The split must yield at least (recordNum + 1) * fieldNum tokens, or
     * System.arraycopy throws IndexOutOfBoundsException.
     */
    public String[][] parseRecord(String records, int recordNum, int fieldNum) {
        String[] allrecord = StringUtils.split(records, "|");
        String[][] r2 = new String[recordNum][fieldNum];
        for (int i = 0; i < recordNum; i++) {
            System.arraycopy(allrecord, (i + 1) * fieldNum, r2[i], 0, fieldNum);
        }
        return r2;
    }

    @Override
    public String recv(InputStream inputStream) {
        // The base class reads the stream, and Common.parseRecvMsg then unwraps it, so parse
        // receives the inner XML.
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
