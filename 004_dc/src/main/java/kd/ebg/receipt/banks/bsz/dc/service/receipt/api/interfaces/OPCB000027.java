/*
 * Fetches one receipt file from the bank. getSendRoot sends the account number together with the
 * receipt number taken from the request string. getrecvRoot parses the JSON reply into a typed
 * header and body. recvStrategy checks the header code, requires a non-empty DOWNLOAD_FILE value,
 * and returns that text as the success data. One shared instance is handed out through
 * getInstance.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Header4Receive;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Header4Send;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000027_Receive;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.OPCB000027_Send;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Root;
import kd.ebg.receipt.banks.bsz.dc.service.util.Utils;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class OPCB000027 implements IMiniService<Root<Header4Send, OPCB000027_Send>, Root<Header4Receive, OPCB000027_Receive>, BankReceiptRequest, BankReceiptResponseEB> {


    /**
     * Lazy holder: the instance is created on first use of getInstance, and class initialization
     * makes sure it is created only once.
     */
    private static class Holder {
        private static final OPCB000027 instance = new OPCB000027();
    }

    public static OPCB000027 getInstance() {
        return Holder.instance;
    }


    public static String transCode = "OPCB000027";

    @Override
    public Root<Header4Send, OPCB000027_Send> getSendRoot(BankReceiptRequest bankReceiptRequest) throws Exception {
        Root<Header4Send, OPCB000027_Send> root = new Root<>();

        OPCB000027_Send body = new OPCB000027_Send();
        body.setACCT_NO((bankReceiptRequest.getAccNo()));
        // Callers must put the receipt number into requestStr; the date of the request is not sent
        // for this transaction.
        body.setRECEIPT_NO(bankReceiptRequest.getRequestStr());
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, OPCB000027_Receive> getrecvRoot(String rspStr) {
        // The TypeReference subclass keeps the generic arguments so fastjson builds the concrete
        // header and body beans.
        Root<Header4Receive, OPCB000027_Receive> root = JSON.parseObject(rspStr, new TypeReference<Root<Header4Receive, OPCB000027_Receive>>() {
        });
        return root;
    }

    @Override
    public BankReceiptResponseEB recvStrategy(Root<Header4Receive, OPCB000027_Receive> root, BankReceiptRequest bankReceiptRequest) throws Exception {
        Header4Receive header = root.getHeader();
        OPCB000027_Receive body = root.getBody();
        String headStatusCode = Utils.nullAsBlank(header.getRET_CODE());
        String headStatusMsg = Utils.nullAsBlank(header.getRET_MSG());
        // The body is read only after the header code matches 000000.
        Utils.checkRspCode(headStatusCode, headStatusMsg, "000000");
        // A success code with an all-null body is treated as an error.
        boolean allFildeIsNUll = Utils.allfieldIsNUll(body);
        if (allFildeIsNUll) {
            throw new ReceiptException(ResManager.loadKDString("银行返回报文header状态为000000，但body为空，需详询银行！", "OPCB000027_0", "ebg-receipt-banks-bsz-dc", new Object[0]));
        }
        // DOWNLOAD_FILE carries the file content as Base64 text; an empty value is rejected
        // instead of yielding an empty file.
        String base64Str = body.getDOWNLOAD_FILE();
        if (EBGStringUtils.isEmpty(base64Str)) {
            throw new ReceiptException(ResManager.loadKDString("返回的DOWNLOAD_FILE字段为空，需详询银行", "OPCB000027_1", "ebg-receipt-banks-bsz-dc", new Object[0]));
        }
        // Returned still encoded; decoding and writing to disk are left to the caller.
        return BankReceiptResponseEB.success(base64Str);
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
