/*
 * Declares the pack and parse steps that AbstractReceiptImpl.doBiz calls: pack before sending, and
 * parse with the raw reply afterwards.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;

public interface IReceiptTransfer {
    /**
     * 业务请求报文处理
     */
    String pack(ReceiptRequest request);

    /**
     * 业务响应报文处理
     */
    ReceiptResponseEB parse(ReceiptRequest request, String responseStr);
}
