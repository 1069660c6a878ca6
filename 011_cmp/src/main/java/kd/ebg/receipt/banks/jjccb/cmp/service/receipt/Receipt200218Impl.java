/*
 * Asks the bank (code 200218) for the electronic receipt file name of one transaction. The
 * transaction is named by host serial number, account and transaction date. pack wraps the body in
 * the common head and length prefix, recv strips the text before "<ap>", and parse returns the
 * file name once the head shows success.
 */
package kd.ebg.receipt.banks.jjccb.cmp.service.receipt;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.jjccb.cmp.service.utils.Common;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom2.Element;

/**
 * 九江银行电子回单查询（200218），按主机流水号取回单文件名
 */
public class Receipt200218Impl extends AbstractBankReceiptImpl implements IBankReceipt {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "200218";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询电子回单文件名", "Receipt200218Impl_1", "ebg-receipt-banks-jjccb-cmp", new Object[0]);
    }

    /**
     * The request string carries the host serial number; the fetch step must have set it before
     * this call.
     */
    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        Element ap = Common.createCommonHead("200218");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "host_serial_no", bankReceiptRequest.getRequestStr());
        JDomUtils.addChild(body, "acno", bankReceiptRequest.getAccNo());
        // BASIC_ISO_DATE writes the date as yyyyMMdd, the same form DetailImpl uses.
        JDomUtils.addChild(body, "tr_acdt", bankReceiptRequest.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, RequestContextUtils.getCharset());
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String resultXml) {
        Element ap = JDomUtils.string2Root(resultXml, RequestContextUtils.getCharset());
        BankResponse response = Common.parseBankResponse(ap.getChild("head"));
        // Same success rule as the detail query: only "0_0000" passes, anything else throws with
        // code and message.
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询回单失败，原因：%1$s ,%2$s",
                    "Receipt200218Impl_0", "ebg-receipt-banks-jjccb-cmp", new Object[0]), response.getResponseCode(),
                    response.getResponseMessage()));
        }
        // Returns the trimmed ReportFileName text; JDOM gives null when that element is absent,
        // and the null is passed on as the result.
        return BankReceiptResponseEB.success(ap.getChild("body").getChildTextTrim("ReportFileName"));
    }

    /**
     * Removes the length prefix and any other text before the XML root.
     */
    @Override
    public String recv(InputStream inputStream) {
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
