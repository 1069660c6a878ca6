/*
 * Declares the pack and parse pair for front-proxy bank receipt requests: pack builds the text to
 * send and parse turns the raw reply into a response.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

public interface IBankReceiptTransfer {
    /**
     * 业务请求报文处理
     */
    String pack(BankReceiptRequest request);

    /**
     * 业务响应报文处理
     */
    BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr);
}
