/*
 * Builds and reads a single electronic receipt download exchange with the bank. pack wraps the
 * request in the standard head from Packer and adds a length-prefixed frame. recv passes the raw
 * reply through Parser.parseRecvMsg. parse then returns the serial number and file name of the
 * first receipt in the reply. The request's string field carries the inner number to fetch, and
 * its transaction date limits the search to that day.
 */
package kd.ebg.receipt.banks.bcs.cmp.service.receipt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bcs.cmp.service.utils.Constant;
import kd.ebg.receipt.banks.bcs.cmp.service.utils.Packer;
import kd.ebg.receipt.banks.bcs.cmp.service.utils.Parser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

import org.jdom2.Element;

public class HisReceiptDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "0000304T012D0009";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电子回单下载", "HisReceiptDownloadImpl_0", "ebg-receipt-banks-bcs-cmp", new Object[0]);
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String transDate = bankReceiptRequest.getTransDate().format(Constant.dateFormat);
        // buildHead returns the ap root with a filled head and an empty body. A fresh sequence on
        // each call gives every message its own req_no.
        Element root = Packer.buildHead(this.getBizCode(), Sequence.genSequence());
        Element body = JDomUtils.getChildElement(root, Constant.BODY);
        JDomUtils.addChild(body, "paperPageSize", "1");
        Element infoList = JDomUtils.addChild(body, "infoList");
        // The request string is read here as the receipt's inner number, not as a page number as
        // in the info query.
        JDomUtils.addChild(infoList, "innerNo", bankReceiptRequest.getRequestStr());
        // Both sides of the range are the same day, giving D-D for an eight-digit date D, so the
        // bank searches exactly one day.
        JDomUtils.addChild(infoList, "sj", String.format("%s-%s", transDate, transDate));

        // Serialising must come before buildCommonMsg because its length prefix counts the bytes
        // of this exact string.
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Parser.parser reads the response code. Only SUCCESS_CODE leads to extraction, and any
        // other code falls through to the exception at the end with the bank's message.
        BankResponse bankResponse = Parser.parser(root);
        if (Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            Element body = root.getChild(Constant.BODY);
            List<Element> dtoList = body.getChild("array").getChildren("dto");
            // Only the first dto is used. An empty array throws below rather than returning an
            // empty success.
            Element dto = dtoList.isEmpty() ? null : dtoList.get(0);
            if (dto == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不存在回单列表信息 :%s", "HisReceiptDownloadImpl_1", "ebg-receipt-banks-bcs-cmp", new Object[0]), bankResponse.getResponseMessage()));
            }
            // lsh comes from the dto, while file_name sits directly under body.
            String lsh = dto.getChildTextTrim("lsh");
            String fileName = body.getChildTextTrim("file_name");

            // The stored key is filename, not the XML tag name file_name, so readers of this map
            // must use filename.
            Map<String, String> resp = new HashMap<>(2);
            resp.put("lsh", lsh);
            resp.put("filename", fileName);
            return BankReceiptResponseEB.success(resp);
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取回单下载失败 :%s", "HisReceiptDownloadImpl_2", "ebg-receipt-banks-bcs-cmp", new Object[0]), bankResponse.getResponseMessage()));
    }

    @Override
    public String recv(InputStream inputStream) {
        // The base class reads the raw text, and parseRecvMsg's result is what parse later
        // receives as responseStr.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }
}
