/*
 * Runs one balance-reconciliation exchange with the bank front machine. It checks the rate limit,
 * packs the request through the subclass's pack, opens a connection from the inherited factory,
 * sends the string, reads the reply and hands it to the subclass's parse. Before each stage it
 * writes a process flag (pack, connection, connected, parse) into EBContext, so after a failure
 * the context shows the last stage reached. Any exception inside the try is recorded in the
 * context, logged and rethrown as a service exception carrying the original message and cause.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public abstract class AbstractBankBalanceReconciliationImpl extends AbstractBankXmlImpl implements IBankBalanceReconciliation, IBankBalanceReconciliationTransfer {

    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBankBalanceReconciliationImpl.class);

    @Override
    public BalanceReconciliationResponseEB doBiz(BalanceReconciliationRequestEB requestEB) {
        // canDoIt is the inherited rate-limit check; when it refuses, nothing is packed or sent,
        // and the else branch throws with getInterval() in the message.
        if (canDoIt()) {
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = pack(requestEB);
                // A null from pack stops the call here with a NullPointerException, which the
                // catch below turns into a service exception.
                Preconditions.checkNotNull(requestStr, ResManager.loadKDString("打包后待发送的数据不能为null", "AbstractBankBalanceReconciliationImpl_0", "ebg-receipt-business", new Object[0]));

                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);

                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                try (OutputStream os = getOutputStream(connection);)
                {
                    // An empty but non-null request skips send, yet the reply is still read and
                    // parsed.
                    if (EBGStringUtils.isNotEmpty(requestStr)) // isNotEmpty可以不为null
                        send(os, requestStr); // 发送报文

                    String responseStr;

                    try (InputStream is = getInputStream(connection)) {
                        responseStr = recv(is); // 接受报文
                        // Both streams are closed before parse runs, so parse only ever sees the
                        // finished response string; try-with-resources still calls close on them
                        // on exit.
                        closeInputStreamQuietly(is);
                        closeOutputStreamQuietly(os);

                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);

                        return parse(requestEB, responseStr); // 解析报文
                    }
                }
            } catch (Exception e) {
                EBContext.getContext().setExceptionMsg(e);
                logger.error("银行前置机接口请求过程中出现异常:", e);

                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行前置机接口请求过程中出现异常:%s", "AbstractBankBalanceReconciliationImpl_5", "ebg-receipt-business", new Object[0]), e.getMessage()), e);
            }
        } else {
            String msg = String.format(ResManager.loadKDString("银行前置机接口请求-接口限流 调用频率为 :%s毫秒 ", "AbstractBankBalanceReconciliationImpl_4", "ebg-receipt-business", new Object[0]), getInterval());
            throw EBExceiptionUtil.serviceException(msg);
        }
    }

    @Override
    public boolean match(BalanceReconciliationRequestEB requestEB) {
        // Accepts every request, so selection among implementations cannot depend on request
        // content here.
        return true;
    }

    public long getBankInterval() {
        // Returns 0 unless a subclass overrides it.
        return 0L;
    }


    @Override
    public BalanceReconciliationResponseEB balanceReconciliation(BalanceReconciliationRequestEB requestEB) {
        // Same delegation as the interface default, kept explicit on the class.
        return doBiz(requestEB);
    }
}
