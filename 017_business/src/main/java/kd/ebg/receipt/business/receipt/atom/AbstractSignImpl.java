/*
 * Turns a packed text into a signed result through a signing service. doBiz calls the subclass's
 * pack, passes the text to signProcess and gives the reply to the subclass's parse. signProcess
 * builds a factory with the subclass's URI and HTTP headers, and sendAndRecvMsg opens a sign
 * connection, writes the request and reads the reply. The context process flag advances through
 * pack, connection, connected and parse.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public abstract class AbstractSignImpl extends AbstractBankXmlImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractSignImpl.class);

    public String doBiz() {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PACK);
            String srcSign = pack();
            logger.info("开始签名");
            String signed = signProcess(srcSign);
            // The whole signing reply is logged before it is parsed.
            logger.info("签名响应报文：{}", signed);
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PARSE);
            return parse(signed);
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String signProcess(String rqstStr) {
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            String rspStr = sendAndRecvMsg(factory, rqstStr);
            return rspStr;
        } catch (Exception e) {
            // The failure is logged here before it is wrapped. Errors from sendAndRecvMsg arrive
            // here already wrapped once.
            logger.error("签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        String uri = getConnectionURI();
        // An empty subclass URI keeps the factory's default address.
        if (StringUtils.isNotEmpty(uri)) {
            factory.setUri(uri);
        }

        // 设置http头里面的内容
        Map<String, String> params = getHttpHeader();
        // getHttpHeader must not return null, or this loop throws. Each entry becomes one header
        // on the factory.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            factory.setHttpHeader(key, value);
        }

        return factory;
    }

    /**
     * 获取头部 http请求头
     */
    public abstract Map<String, String> getHttpHeader();

    private String sendAndRecvMsg(ConnectionFactory factory, String rqstStr) {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTION);
            // A sign connection is used here, unlike the exchange connection that the login flow
            // uses.
            IConnection conn = factory.createSignConnection();
            openConnection(conn);
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTED);
            try (OutputStream os = conn.getOutputStream()) {
                send(os, rqstStr);
                //写完就关闭输出流
                IOUtils.closeOutputStreamQuietly(os);
                try (InputStream is = conn.getInputStream()) {
                    String rspStr = recv(is);
                    //读完就关闭输入流
                    IOUtils.closeInputStreamQuietly(is);
                    return rspStr;
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public abstract String pack();

    public abstract String parse(String responseStr);

    public abstract String getConnectionURI();
}
