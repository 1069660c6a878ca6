/*
 * Runs one receipt request from start to finish: doBiz checks canDoIt, then packs the request,
 * opens a connection, sends the text, reads the reply and hands it to the subclass's parse. The
 * context process flag moves from pack through connection and connected to parse, so a failure is
 * recorded with the stage it reached. When canDoIt refuses, doBiz fails with a rate-limit message
 * that reports getInterval() in milliseconds. match accepts every request.
 */
package kd.ebg.receipt.business.receipt.atom;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;

public abstract class AbstractReceiptImpl extends AbstractBankXmlImpl implements IReceipt, IReceiptTransfer {

    @Override
    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        if (canDoIt()) {
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = pack(request);
                // A null packed string fails here, before any connection is opened, and the catch
                // below wraps it like any other error.
                Preconditions.checkNotNull(requestStr, ResManager.loadKDString("打包后待发送的数据不能为null", "AbstractReceiptImpl_0", "ebg-receipt-business", new Object[0]));
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = this.getConnectionFactory();
                IConnection connection = this.getConnection(factory);
                this.openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                // The output stream is written and closed before the input stream is read.
                try (OutputStream outputStream = this.getOutputStream(connection)) {
                    this.send(outputStream, requestStr);
                    try (InputStream inputStream = this.getInputStream(connection)) {
                        String responseStr = this.recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        return this.parse(request, responseStr);
                    }
                }
            } catch (Exception e) {
                EBContext.getContext().setExceptionMsg(e);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务过程中出现异常", "AbstractReceiptImpl_1", "ebg-receipt-business", new Object[0]), e);
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("接口限流 调用频率为 : %s毫秒", "AbstractReceiptImpl_4", "ebg-receipt-business",
                    new Object[0]), this.getInterval()));
        }
    }

    @Override
    public boolean match(ReceiptRequest request) {
        // Always true, so this implementation accepts any request unless a subclass overrides
        // match.
        return true;
    }


    /**
     * The default of 0 holds only where a subclass does not override it.
     */
    public long getBankInterval() {
        return 0;
    }
}
