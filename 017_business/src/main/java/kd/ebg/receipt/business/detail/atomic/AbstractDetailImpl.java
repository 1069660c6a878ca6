/*
 * Runs one bank detail query from start to finish: it packs the request into a message, opens a
 * connection, sends the message, reads the reply and parses it into a response. Subclasses supply
 * pack and parse through IDetailTransfer. The connection and stream helpers come from the
 * inherited XML bank base. Before each stage the context's process flag is set, so after a failure
 * the flag shows the last stage that was reached.
 */
package kd.ebg.receipt.business.detail.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;

public abstract class AbstractDetailImpl extends AbstractBankXmlImpl implements IDetailTransfer, IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {
    public AbstractDetailImpl() {
    }

    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        try {
            /**
             * 组装符合客户端报文标准的报文
             */
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            /**
             * 建立通讯连接对象
             */
            ConnectionFactory factory = getConnectionFactory();
            /**
             * 通信
             */
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            IConnection connection = getConnection(factory);
            // The flag moves to PROCESS_CONNECTED only after openConnection returns, so a failure
            // while opening leaves it at PROCESS_CONNECTION.
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                // The input stream is nested inside the output stream's try, so the reply is read
                // while the output stream is still open; the input stream closes first.
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    /**
                     * 解析银行返回的响应报文
                     */
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    EBBankDetailResponse bankDetailResponse = parse(request, responseStr);
                    return bankDetailResponse;
                }
            }
        } catch (Exception e) {
            // The exception is recorded in the context before it is wrapped, so the context keeps
            // the original cause.
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("明细查询出现异常%s", "AbstractDetailImpl_1", "ebg-receipt-business", new Object[0]);
            // The single %s in the localized text is filled with the cause's message; a cause with
            // no message shows as "null".
            throw EBExceiptionUtil.serviceException(String.format(errorMsg, e.getMessage()), e);
        }
    }

    /**
     * Returns true for every request, so this implementation accepts any detail request given to
     * it.
     */
    public boolean match(BankDetailRequest request) {
        return true;
    }

    /**
     * Returns zero as the bank interval.
     */
    public long getBankInterval() {
        return 0;
    }
}
