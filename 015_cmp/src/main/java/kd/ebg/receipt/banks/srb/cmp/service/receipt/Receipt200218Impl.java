/*
 * Builds and reads bank transaction 200218, a receipt query that answers with a report file name.
 * pack puts the common head from Packer (file flag "0") together with a body that holds the
 * request string as host_serial_no, the account number and the transaction date. It then
 * serialises the XML in the context charset and wraps it with Common.createCommonMsg. recv passes
 * the base class's received text through Common.parseRecvMsg. parse reads that XML in the same
 * charset, checks the head's result code, and returns the report file name.
 */
package kd.ebg.receipt.banks.srb.cmp.service.receipt;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.srb.cmp.service.utils.Common;
import kd.ebg.receipt.banks.srb.cmp.service.utils.Constants;
import kd.ebg.receipt.banks.srb.cmp.service.utils.Packer;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

import org.jdom2.Element;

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

        return "";
    }

    /**
     * 组包
     *
     * @param bankReceiptRequest 回单请求
     */
    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        // The body is added after the head, so it comes second under ap.
        Element ap = Packer.createCommonHead("200218","0");
        Element body = JDomUtils.addChild(ap, Constants.XML_body);

        JDomUtils.addChild(body, "host_serial_no", bankReceiptRequest.getRequestStr());
        JDomUtils.addChild(body, "acno", bankReceiptRequest.getAccNo());
        // BASIC_ISO_DATE writes the date as eight digits (year, month, day) with no separators,
        // the same shape Packer uses for the head's tr_acdt.
        JDomUtils.addChild(body, "tr_acdt", bankReceiptRequest.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE));

        // The charset comes from the request context; parse must read with the same one or
        // non-ASCII text will not match.
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, encoding);

        return Common.createCommonMsg(xmlMsg);
    }

    /**
     * 解析数据
     */
    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String resultXml) {

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(resultXml, encoding);
        Element head = ap.getChild(Constants.XML_head);
        Element body = ap.getChild(Constants.XML_body);

        BankResponse response = Common.parseBankResponse(head);

        // Only "0_0000" counts as success; any other code throws a service exception that carries
        // both the code and the bank's message.
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询回单失败，原因：%1$s ,%2$s",
                    "Receipt200218Impl_0", "ebg-receipt-banks-srb-cmp", new Object[0]), response.getResponseCode(),
                    response.getResponseMessage()));
        }
        // getChildTextTrim gives null when ReportFileName is absent, and that null is then passed
        // to success unchanged.
        String fileName = body.getChildTextTrim("ReportFileName");

        return BankReceiptResponseEB.success(fileName);
    }

    @Override
    public String recv(InputStream inputStream) {

        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
