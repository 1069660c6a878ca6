/*
 * Talks to a separate signing server that is configured per bank login. sign sends a payload and
 * returns the cleaned <sign> text. validateSignedData cuts the <signature> section out of a bank
 * message, sends it for verification and returns the <sic> text. Both requests carry the payload's
 * byte length in the request charset and go through commumication, which stores the connection in
 * EBContext before opening it, so that send and recv can fetch it back as an SSLConnection when a
 * proxy type is set. A reply counts as success only when <result> is found and the character just
 * before </result> is '0'; otherwise a service exception is thrown.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Check;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 功能: 对签名业务包和验签发送过来的签名报文<br>
 */
public class Signature {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Signature.class);
    /**
     * Lazily created shared instance, guarded by the synchronized getInstance so two first callers
     * cannot each create one.
     */
    private static Signature sign = null;

    private Signature() {
    }

    public static synchronized Signature getInstance() {
        if (sign == null) {
            sign = new Signature();
        }
        return sign;
    }

    /**
     * sign
     *
     * @param srcSign
     * @return : String
     */
    public synchronized String sign(String srcSign) {
        // 1. 向签名服务器发送签名请求
        String signed;
        log.info("开始签名");
        // The method is synchronized, so concurrent sign calls on the shared instance run one at a
        // time; the reply is the raw server text, checked below.
        signed = comm4Sign(srcSign);

        log.info("签名响应报文：{}", signed);
        // 2. 签名服务器返回签名处理后的报文
        if (null == signed) {
            // A null reply is reported as a service exception here instead of failing later on the
            // index and charAt calls.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得银行响应'签名'数据为空,请检查'签名'过程是否正常.", "Signature_0", "ebg-receipt-banks-spdb-dc", new Object[0]));
        }
        // Success test: the start tag must be present and the single character before </result>
        // must be '0', so <result>0</result> passes and <result>1</result> fails.
        int resultStartIndex = Check.getSignIndex(signed, "<result>");
        int resultEndIndex = Check.getSignIndex(signed, "</result>");
        // 3. 返回签名后的数据给调用方,如果<result>节点值是0则为成功，否则都为错误
        if ((-1 != resultStartIndex) && (('0' == signed.charAt(resultEndIndex - 1)))) {
            // 3.1 返回签名数据给调用方
            int signStart = Check.getSignIndex(signed, "<sign>") + "<sign>".length();
            // signStart points just past the <sign> tag text, so the substring holds only the
            // inner signature.
            int signEnd = Check.getSignIndex(signed, "</sign>");
            String msg = signed.substring(signStart, signEnd);
            // Removes every CRLF pair one at a time, so a signature wrapped over several lines
            // comes back as one line; a lone \r or \n is kept.
            while (-1 != msg.indexOf("\r\n")) {
                msg = msg.replaceFirst("\r\n", "");
            }
            return msg;
        }
        // 4. 若<result>节点非零,则需要记录错误返回并抛出异常
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0;签名失败.", "Signature_1", "ebg-receipt-banks-spdb-dc", new Object[0]));
    }

    /**
     * validateSignedData
     *
     * @param signedData
     * @return : String
     */
    public String validateSignedData(String signedData) {
        // 1. 向签名服务器发送签名验证请求
        String deSignData;
        // Only the part between <signature> and </signature> of the bank message is sent for
        // verification; the start index is moved past the tag text before cutting.
        int signatureStartIndex = Check.getDecodeSignIndex(signedData, "<signature>");
        int signatureEndIndex = Check.getDecodeSignIndex(signedData, "</signature>");
        signedData = signedData.substring(signatureStartIndex + ("<signature>").length(), signatureEndIndex);
        log.info("开始验签-{}", signedData);
        // Unlike sign, this method is not synchronized.
        deSignData = comm4ValidateSign(signedData);

        log.info("验签响应报文:" + deSignData);
        // 2. 签名服务器返回签名处理后的报文
        if (null == deSignData) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得银行响应'验证签名'数据为空,请检查'验证签名'过程是否正常.", "Signature_2", "ebg-receipt-banks-spdb-dc", new Object[0]));
        }
        // The same rule as in sign: <result> must be present and the character before </result>
        // must be '0'.
        int resultStartIndex = Check.getDecodeSignIndex(deSignData, "<result>");
        int resultEndIndex = Check.getDecodeSignIndex(deSignData, "</result>");
        // 3. 返回解签名后的数据给调用方,如果<result>节点值是0则为成功，否则都为错误
        if ((-1 != resultStartIndex) && (('0' == deSignData.charAt(resultEndIndex - 1)))) {
            // 3.1 返回签名数据给调用方
            int sicStart = Check.getDecodeSignIndex(deSignData, "<sic>") + ("<sic>").length();
            // The <sic> content is returned as is; WJ01Impl.recv parses it as the XML reply body.
            int sicEnd = Check.getDecodeSignIndex(deSignData, "</sic>");
            final String sic = deSignData.substring(sicStart, sicEnd);
            log.info("验签响应报文体:" + sic);
            return sic;
        }
        // 4. 若<result>节点非零,则需要记录错误返回并抛出异常
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0;签名失败.", "Signature_1", "ebg-receipt-banks-spdb-dc", new Object[0]));
    }

    /**
     * 向签名服务器发送签名请求的公共方法(同步),并返回签名请求的处理结果
     *
     * @param rqstStr 被签名报文
     * @return : String 签名后的报文(返回给被调用方,即其他业务包)
     */
    private String comm4Sign(String rqstStr) {
        String rspStr;
        try {
            // Content-Length is the byte length in the request charset, so multibyte characters
            // count by their encoded size.
            String encoding = RequestContextUtils.getCharset();
            final int length = StringLength.getLength4DataWithEncoding(rqstStr, encoding);
            String len = length + "";
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // Apart from the log text, this Content-Type value is the only difference from
            // comm4ValidateSign.
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            factory.setHttpHeader("Content-Length", len);
            String bankLogin = EBContext.getContext().getBankLoginID();
            // Signing server address and port come from the SPDB DC config of the bank login in
            // the current context.
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getSingIP());// 配置签名服务器IP地址
            factory.setPort(config.getSingPort().toString());
            rspStr = commumication(factory, rqstStr);
            return rspStr;
        } catch (Exception e) {
            log.error("签名过程发生异常", e);
            // Any failure, including a service exception already raised by commumication, is
            // logged and rethrown as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 向签名服务器发送验证签名请求的公共方法(同步)
     *
     * @param rqstStr 被验证签名的报文
     * @return String 解签后的银行原始报文(返回给被调用方,即其他业务包)
     */
    private String comm4ValidateSign(String rqstStr) {
        String rspStr;
        try {
            String encoding = RequestContextUtils.getCharset();
            final int length = StringLength.getLength4DataWithEncoding(rqstStr, encoding);
            String len = length + "";
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader("Content-Type", "INFOSEC_VERIFY_SIGN/1.0");
            factory.setHttpHeader("Content-Length", len);
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getSingIP());// 配置签名服务器IP地址
            factory.setPort(config.getSingPort().toString());
            rspStr = commumication(factory, rqstStr);
            return rspStr;
        } catch (Exception e) {
            log.error("验证签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 通讯
     *
     * @param factory
     * @param rqstStr
     * @return
     */
    private String commumication(ConnectionFactory factory, String rqstStr) {
        // In a unit-test context, the canned test data is returned and no connection is made.
        if (EBContext.getContext() != null && EBContext.getContext().isUnitTest()) {
            return EBContext.getContext().getUnitTestData();
        }
        try {
            // The connection is opened before its streams are taken, and the response is read only
            // after the whole request is written.
            IConnection conn = factory.createSignConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream();) {
                send(os, rqstStr, "1");
                // 2. 接收响应数据
                try (InputStream is = conn.getInputStream();) {
                    String rspStr = recv(is, "1");
                    return rspStr;
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void openConnection(IConnection connection) {
        try {
            // The connection is put into the context before it is opened, so that send and recv
            // can take it back from there.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s", "Signature_5", "ebg-receipt-banks-spdb-dc", new Object[0]), e.getMessage()), e);
        }
    }

    public boolean isSSLProxyConnection() {
        // A set proxy type is what makes send and recv cast the context connection to
        // SSLConnection.
        return EBContext.getContext().getProxyType() != null;
    }

    public void send(OutputStream outputStream, String requestStr, String bizSeqId) {
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            // Direct connections write the whole string through IOUtils.
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

    public String recv(InputStream inputStream, String bizSeqId) {
        if (isSSLProxyConnection()) {
            try {
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                return connection.getResponse(inputStream);
            } catch (Exception e) {
                // A failure without a message gets a fixed localized text, an EBServiceException
                // keeps its error code, and any other exception keeps its message.
                if (StringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常", "Signature_4", "ebg-receipt-banks-spdb-dc", new Object[0]), e);
                }
                if (e instanceof EBServiceException) {
                    throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);
                }
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
        }
        // Without a proxy, the stream is read fully and returned as text.
        return IOUtils.readFully(inputStream);
    }

}
