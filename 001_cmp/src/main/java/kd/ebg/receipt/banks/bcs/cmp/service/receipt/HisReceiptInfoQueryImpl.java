/*
 * Collects receipt inner numbers for one account and one day, one page at a time. process
 * repeatedly calls the inherited doBiz and relies on parse, run for each page, to do three things:
 * set the lastPage field, return that page's inner numbers, and advance the page number stored in
 * the request's string field. So the request object and lastPage are state shared across
 * iterations. process is synchronized because lastPage lives on the instance.
 */
package kd.ebg.receipt.banks.bcs.cmp.service.receipt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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

public class HisReceiptInfoQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "0000304T012A0044";
    }

    /**
     * 电子回单查询
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电子回单查询", "HisReceiptInfoQueryImpl_0", "ebg-receipt-banks-bcs-cmp", new Object[0]);
    }

    // set by parse once the bank returns a page that is not full
    private boolean lastPage = false;

    /**
     * 重写process，逐页查询直到最后一页
     */
    public synchronized List<String> process(final BankReceiptRequest bankReceiptRequest) {

        // Accumulates inner numbers from every page, in page order.
        List<String> res = new ArrayList(8);

        // The reset is required because a previous run leaves lastPage true, and the loop would
        // then not run at all.
        lastPage = false;
        // The loop ends only when parse marks a short page. A failing page throws out of process,
        // and the numbers gathered so far are discarded.
        while (!lastPage) {
            BankReceiptResponseEB bankReceiptResponseEB = doBiz(bankReceiptRequest);
            // The data is the innerNums list built by parse for this page.
            List<String> data = (List<String>) bankReceiptResponseEB.getData();
            res.addAll(data);
        }
        return res;
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String transDate = bankReceiptRequest.getTransDate().format(Constant.dateFormat);
        String accNo = bankReceiptRequest.getAccNo();

        Element root = Packer.buildHead(this.getBizCode(), Sequence.genSequence());
        Element body = JDomUtils.getChildElement(root, Constant.BODY);
        JDomUtils.addChild(body, "rAcctNno", accNo);
        JDomUtils.addChild(body, "rStartDate", transDate);
        JDomUtils.addChild(body, "rEndDate", transDate);
        // The request string must already hold a numeric page number on the first call, since
        // parse increments it with Integer.parseInt.
        JDomUtils.addChild(body, "pageNumber", bankReceiptRequest.getRequestStr());
        // This page size must match the 50 that parse uses to detect the last page.
        JDomUtils.addChild(body, "pageSize", "50");

        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        // Set first so the flag ends up true on the failure path, before anything can throw.
        lastPage = true;
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);
        List<String> innerNums = new ArrayList<>(8);
        if (Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            Element body = root.getChild(Constant.BODY);
            List<Element> dtoList = body.getChild("array").getChildren("dto");

            for (Element dto : dtoList) {
                String innerNo = dto.getChildTextTrim("innerNo");
                innerNums.add(innerNo);
            }
            // Fifty rows means another page may follow, while 37 rows ends the loop. With exactly
            // 100 rows, a third request returns zero rows and ends it.
            lastPage = dtoList.size() < 50;
            String pageN = bankReceiptRequest.getRequestStr();
            int pagesNs = Integer.parseInt(pageN);
            // Advances the shared request, so page 3 becomes page 4, and the next pack sends the
            // new value.
            bankReceiptRequest.setRequestStr((pagesNs + 1) + "");
            return BankReceiptResponseEB.success(innerNums);
        }
        // Any non-success code stops the paging loop with this exception.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取回单明细失败 :%s", "HisReceiptInfoQueryImpl_1", "ebg-receipt-banks-bcs-cmp", new Object[0]), bankResponse.getResponseMessage()));
    }

    @Override
    public String recv(InputStream inputStream) {
        // Unwraps the raw reply the same way as the download service before parse reads it.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }
}
