/*
 * Reads a response for a transaction code in two steps. getRecvObject strips one pair of enclosing
 * square brackets and has the OPCB000016 or OPCB000027 handler turn the text into a Root. analyse
 * then passes that Root, together with the original BankReceiptRequest, to the same handler's
 * recvStrategy. An unknown code makes either step throw a ReceiptException.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean.Root;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces.OPCB000016;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces.OPCB000027;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class Parser {

    /**
     * 交易类型选择
     *
     * @param rspStr
     * @param transcode
     */
    public static Root getRecvObject(String rspStr, String transcode) throws Exception {
        // Only the outermost pair is removed, so "[{...}]" becomes "{...}". A null rspStr throws a
        // NullPointerException here before any code is checked.
        if (rspStr.startsWith("[") && rspStr.endsWith("]")) {
            rspStr = rspStr.substring(1, rspStr.length() - 1);
        }
        if ("OPCB000016".equals(transcode)) {
            return OPCB000016.getInstance().getrecvRoot(rspStr);
        } else if ("OPCB000027".equals(transcode)) {
            return OPCB000027.getInstance().getrecvRoot(rspStr);
        }

        throw new ReceiptException(ResManager.loadKDString("请求数据类型有误，请修改",
                "Parser_0", "ebg-receipt-banks-bsz-dc", new Object[0]));
    }

    public static Object analyse(String transcode, Object rqst, Root root) throws Exception {
        // Unlike getRecvObject, which checks only the code, analyse also requires rqst to be a
        // BankReceiptRequest and otherwise falls through to the exception.
        if ("OPCB000016".equals(transcode) && rqst instanceof BankReceiptRequest) {
            return OPCB000016.getInstance().recvStrategy(root, (BankReceiptRequest) rqst);
        } else if ("OPCB000027".equals(transcode) && rqst instanceof BankReceiptRequest) {
            return OPCB000027.getInstance().recvStrategy(root, (BankReceiptRequest) rqst);
        }
        throw new ReceiptException(ResManager.loadKDString("请求数据类型有误，请修改",
                "Parser_0", "ebg-receipt-banks-bsz-dc", new Object[0]));
    }
}
