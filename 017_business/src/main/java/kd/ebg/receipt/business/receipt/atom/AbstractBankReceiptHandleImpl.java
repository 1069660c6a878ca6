/*
 * Default base for bank receipt-handling plugins: processing succeeds without doing anything,
 * every request matches, and the bank interval is zero; plugins override what they need.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;

public abstract class AbstractBankReceiptHandleImpl extends AbstractBankXmlImpl
        implements IBankReceiptHandle {

    /**
     * Returns a success response without reading the request.
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        return BankReceiptHandleResponseEB.success();
    }

    /**
     * 银行插件匹配前置机版本和回单处理类型
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        //通用逻辑
        return true;
    }

    public long getBankInterval() {
        return 0;
    }


}
