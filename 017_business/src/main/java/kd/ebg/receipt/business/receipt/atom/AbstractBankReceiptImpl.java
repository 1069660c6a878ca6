/*
 * Base for bank plugins that talk to a bank front-end machine: doBiz packs a request into a
 * string, opens a connection from the plugin's factory, sends, reads the reply and hands it to
 * parse, recording the stage reached in the context's process flag. Subclasses supply pack and
 * parse; the remaining methods give default matching and interval values and fill a connection
 * factory with the front-end proxy address from BankFtpProperties configuration.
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
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 所有报文交互的银行接口必须实现该类来编制自身的报文处理类
 */
public abstract class AbstractBankReceiptImpl extends AbstractBankXmlImpl
        implements IBankReceipt, IBankReceiptTransfer {

    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBankReceiptImpl.class);

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        // When canDoIt refuses, no connection is made and the method falls through to the
        // rate-limit exception at the end, which reports getInterval() in milliseconds.
        if (canDoIt()) {
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                //数据打包  pack 由开发人员实现
                String requestStr = pack(request);
                // A null pack result fails here and is wrapped by the catch below; an empty string
                // passes and is simply not sent.
                Preconditions.checkNotNull(requestStr, ResManager.loadKDString("打包后待发送的数据不能为null",
                        "AbstractBankReceiptImpl_10", "ebg-receipt-business", new Object[0]));
                // 数据发送 send
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);

                ConnectionFactory factory = this.getConnectionFactory();

                IConnection connection = getConnection(factory);
                openConnection(connection);

                // Flags advance pack, connection, connected, parse, so after a failure the context
                // shows the stage reached.
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

                try (OutputStream out = getOutputStream(connection)) {

                    // With nothing to send, the reply is still read from the connection.
                    if (EBGStringUtils.isNotEmpty(requestStr)) {
                        send(out, requestStr);
                    }

                    try (InputStream in = getInputStream(connection)) {

                        String recv = recv(in);
                        // Both streams are closed before parsing; the enclosing try-with-resources
                        // blocks call close on them again when they exit.
                        closeInputStreamQuietly(in);
                        closeOutputStreamQuietly(out);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);

                        return parse(request, recv);
                    }
                }
            } catch (Exception e) {
                // The original exception is stored on the context and logged before being rethrown
                // with its message as a service exception.
                EBContext.getContext().setExceptionMsg(e);
                logger.error("银行前置机接口请求过程中出现异常:", e);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行前置机接口请求过程中出现异常:%s",
                        "AbstractBankReceiptImpl_11", "ebg-receipt-business", new Object[0]), e.getMessage()), e);
            }
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行前置机接口请求-接口限流 调用频率为 :%s 毫秒",
                "AbstractBankReceiptImpl_12", "ebg-receipt-business", new Object[0]), getInterval()));
    }

    /**
     * 银行插件匹配前置机版本和回单处理类型
     */
    @Override
    public boolean match(BankReceiptRequest request)
    {
        //通用逻辑
        return true;
    }

    public long getBankInterval() {
        return 0;
    }

    /**
     * Reads proxy settings for the current bank login ID, or the default settings when there is
     * none, and copies them into the given factory.
     */
    public void setFrontProxyConnectFactory(ConnectionFactory factory){
        String bankLoginId=EBContext.getContext().getBankLoginID();
        BankFtpProperties ftpProperties;
        if(EBGStringUtils.isEmpty(bankLoginId)){
            ftpProperties=EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class);
        }else {
            ftpProperties=EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,bankLoginId);
        }
        String ip=ftpProperties.getFrontProxyIP();
        Integer port=ftpProperties.getFrontProxyPort();
        String  proxyProtocol=ftpProperties.getFrontProxyProtocol();
        if(EBGStringUtils.isEmpty(ip)){
            logger.error("租户号："+ EBContext.getContext().getCustomID()+"前置机版本："+bankLoginId+",前置机代理程序IP地址配置为空");
            throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("租户号：%1$s前置机版本：%2$s前置机代理程序IP地址配置为空",
                    "AbstractBankReceiptImpl_13", "ebg-receipt-business", new Object[0]),EBContext.getContext().getCustomID(),bankLoginId));
        }
        // A null or zero port is rejected like an empty IP, with a logged error and a download
        // exception naming the tenant and bank login ID.
        if(port==null||port==0){
            logger.error("租户号："+EBContext.getContext().getCustomID()+"前置机版本："+bankLoginId+",前置机代理程序端口配置为空");
            throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("租户号：%1$s前置机版本：%2$s前置机代理程序端口配置为空",
                    "AbstractBankReceiptImpl_14", "ebg-receipt-business", new Object[0]),EBContext.getContext().getCustomID(),bankLoginId));
        }
        // The protocol is set only when configured, so otherwise the factory keeps whatever
        // protocol it already had.
        if(!EBGStringUtils.isEmpty(proxyProtocol)) {
            factory.setProtocol(proxyProtocol);
        }
        factory.setIp(ip);
        factory.setPort(port.toString());
    }
}
