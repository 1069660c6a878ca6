/*
 * Sends an electronic receipt download request (business type 200218) for one transaction and
 * reports back the file name the bank produces. pack sends the serial number from requestStr, the
 * transaction date and the account, over the same form-urlencoded proxy path as DetailImpl. recv
 * unwraps the raw reply through Parser.parseRecvMsg. parse rejects any response code other than
 * "0". It returns the report file name as data only when reportFileFlag is "1", and otherwise
 * returns success with no data.
 */
package kd.ebg.receipt.banks.bod.cmp.service.api;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bod.cmp.service.utils.Packer;
import kd.ebg.receipt.banks.bod.cmp.service.utils.Parser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

import org.jdom2.Element;

public class ReceiptRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        /* 200218	电子回单下载请求
         */
        String transDate = bankReceiptRequest.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String BIZ_TYPE = "200218";
        Element root = Packer.createHead(BIZ_TYPE);

        Element body = JDomUtils.addChild(root, "body");
        // Here requestStr holds the transaction serial number, whereas ProxyDownload reads a file
        // name from the same field.
        JDomUtils.addChild(body, "serial_no", bankReceiptRequest.getRequestStr());
        // The transaction date is sent in basic ISO form, yyyyMMdd.
        JDomUtils.addChild(body, "tr_acdt", transDate);
        JDomUtils.addChild(body, "acno", bankReceiptRequest.getAccNo());


        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlMessage);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse response = Parser.parserHead(root);
        // The success code is "0", the same one DetailImpl checks, and failures surface the bank's
        // code and message.
        if (!"0".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("回单查询失败，响应码：%1$s,响应信息：%2$s",
                            "ReceiptRequestImpl_0", "ebg-receipt-banks-bod-cmp"), response.getResponseCode(), response.getResponseMessage()));
        }

        Element body = root.getChild("body");
        // An absent or empty body still counts as success, but no file name is returned.
        if (null != body && null != body.getChildren() && !body.getChildren().isEmpty()) {
            // The flag is looked up first in camel case and then with a capital R, so replies
            // using either spelling are read.
            String reportFileFlag = body.getChildText("reportFileFlag");
            if (StringUtils.isEmpty(reportFileFlag)){
                reportFileFlag = body.getChildText("ReportFileFlag");
            }

            // reportFileFlag为1时返回reportFileName
            if ("1".equals(
                            reportFileFlag)){
                String reportFileName = body.getChildText("reportFileName");
                // If neither spelling is present, the second lookup's result is passed on, and
                // JDOM's getChildText gives null for a missing child.
                if (StringUtils.isEmpty(reportFileName)){
                    reportFileName = body.getChildText("ReportFileName");
                }

                return BankReceiptResponseEB.success(reportFileName);
            }
            return BankReceiptResponseEB.success();
        }
        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");
        factory.setUri("/e2bproxy/service.action");
    }

    @Override
    public String recv(InputStream inputStream) {
        return Parser.parseRecvMsg(super.recv(inputStream));
    }
}
