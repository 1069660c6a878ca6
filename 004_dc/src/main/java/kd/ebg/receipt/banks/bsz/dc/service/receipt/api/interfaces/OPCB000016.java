/*
 * Asks the bank for the receipt list of one account on one day. getSendRoot puts the account
 * number and the request date, as both start and end date, into the request body. getrecvRoot
 * parses the JSON reply into a typed header and body. recvStrategy then checks the header code and
 * returns the receipt items as a success response. One shared instance is handed out through
 * getInstance.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Header4Receive;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Header4Send;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000016_Receive;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000016_ReceiveItem;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000016_Send;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Root;
import kd.ebg.receipt.banks.bsz.dc.service.util.Utils;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class OPCB000016 implements IMiniService<Root<Header4Send, OPCB000016_Send>, Root<Header4Receive, OPCB000016_Receive>, BankReceiptRequest, BankReceiptResponseEB> {


    /**
     * Lazy holder: the instance is built the first time getInstance runs, and class initialization
     * makes sure it is built only once.
     */
    private static class Holder {
        private static final OPCB000016 instance = new OPCB000016();
    }

    public static OPCB000016 getInstance() {
        return Holder.instance;
    }


    public static String transCode = "OPCB000016";

    @Override
    public Root<Header4Send, OPCB000016_Send> getSendRoot(BankReceiptRequest bankReceiptRequest) throws Exception {
        Root<Header4Send, OPCB000016_Send> root = new Root<>();

        OPCB000016_Send body = new OPCB000016_Send();
        body.setACCT_NO((bankReceiptRequest.getAccNo()));
        // The same day is sent as both start and end date, so a request covers exactly one
        // transaction date.
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        body.setSTART_DATE(transDateStr);
        body.setEND_DATE(transDateStr);
        // Requests rows in pages of 20, sent as text; no page number is set here.
        body.setPAGE_ROW_COUNT("20");
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, OPCB000016_Receive> getrecvRoot(String rspStr) {
        // The anonymous TypeReference subclass keeps the generic arguments, so fastjson maps
        // header and body to their concrete bean types rather than to plain maps.
        Root<Header4Receive, OPCB000016_Receive> root = JSON.parseObject(rspStr, new TypeReference<Root<Header4Receive, OPCB000016_Receive>>() {
        });
        return root;
    }

    @Override
    public BankReceiptResponseEB recvStrategy(Root<Header4Receive, OPCB000016_Receive> root, BankReceiptRequest bankReceiptRequest) throws Exception {
        Header4Receive header = root.getHeader();
        OPCB000016_Receive body = root.getBody();
        String headStatusCode = Utils.nullAsBlank(header.getRET_CODE());
        String headStatusMsg = Utils.nullAsBlank(header.getRET_MSG());
        // The expected success code is 000000; the body is examined only after this check returns.
        Utils.checkRspCode(headStatusCode, headStatusMsg, "000000");
        // A reply with a success code but a body whose fields are all null is treated as an error,
        // not as an empty list.
        boolean allFildeIsNUll = Utils.allfieldIsNUll(body);
        if (allFildeIsNUll) {
            throw new ReceiptException(ResManager.loadKDString("银行返回报文header状态为000000，但body为空，需详询银行！", "OPCB000016_0", "ebg-receipt-banks-bsz-dc", new Object[0]));
        }
        // The array is passed on as parsed; it can still be null or empty when other body fields
        // were filled.
        List<OPCB000016_ReceiveItem> receipt_array = body.getRECEIPT_ARRAY();
        return BankReceiptResponseEB.success(receipt_array);
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
