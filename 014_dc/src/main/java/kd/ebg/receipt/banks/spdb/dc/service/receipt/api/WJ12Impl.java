/*
 * Builds a signed WJ12 receipt-download request, sends it to the bisafe file-transfer endpoint and
 * saves the returned file on disk. postRequest assembles and frames the packet, then passes it to
 * sendFileByDownload, which configures the connection factory from the current bank login's
 * config. commumication opens the connection, writes the request through send and reads the reply
 * through recv. recv reads the length-prefixed response, runs it through signature validation,
 * reads fileLength from it and copies the rest of the stream to bakFilePath/fileName, replacing
 * any existing file. In a test environment the request is built but neither signed nor sent.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Element;

public class WJ12Impl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(WJ12Impl.class);
    private static WJ12Impl instance = null;

    WJ12Impl() {
    }

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot create two instances.
     */
    public synchronized static WJ12Impl getInstance() {
        if (instance == null) {
            instance = new WJ12Impl();
        }
        return instance;
    }

    /**
     * 请求WJ12下载回单文件接口
     *
     * @param accNo       请求参数-银行账号
     * @param transDateStr 请求参数-查询日期
     * @param bakFilePath  文件本地存储路径
     * @param recNo        请求参数
     * @param fileName    本地文件名
     */
    public void postRequest(String accNo, String transDateStr, String bakFilePath, String recNo, String fileName) throws Exception {
        logger.info("WJ12Impl-postRequest-begin:{} {}", accNo, transDateStr);
        Element packet = new Element("packet");
        Element body = Packer.buildWJ12Body(accNo, transDateStr, recNo);
        Element head = Packer.buildHeadMessage("WJ12");
        JDomUtils.addChild(packet, head);
        logger.info("WJ12Impl-buildSign:");
        // Only the GBK serialization of the built body is signed; the body element itself is never
        // added to the packet, and its signed text travels as the signature child of a new body
        // element.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
        logger.info("WJ12Impl-buildSign:{}", srcSign);
        Signature sign = Signature.getInstance();
        String signMsg;
        if (FileCommonUtils.isTestEnv()) {
            signMsg = srcSign;
        } else {
            signMsg = sign.sign(srcSign);
        }
        Element bodySign = new Element("body");
        JDomUtils.addChild(bodySign, "signature", signMsg);
        JDomUtils.addChild(packet, bodySign);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
        String encoding = "GBK";
        // The prefix counts the GBK byte length of msg plus the six prefix characters themselves,
        // so a 120-byte message gives "126", padded with spaces to width 6.
        String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);
        StringBuilder buffer = new StringBuilder();
        buffer.append(StringLength.fixedLength(length, " ", 6));
        buffer.append(msg);
        // Test environments stop here after building the frame, so no connection is made and no
        // file is written.
        if(FileCommonUtils.isTestEnv()) {
            return;
        }
        //请求bisafe下载回单文件
        sendFileByDownload(buffer.toString(), bakFilePath, fileName);
    }

    /**
     * 请求bisafe下载回单文件
     *
     * @param rqstStr 请求参数
     */
    private void sendFileByDownload(String rqstStr, String bakFilePath, String fileName) {
        try {
            // Response-body logging is switched off for the transfer, since the reply carries file
            // content, and switched back on after a normal return.
            EBContext.getContext().setRemoveWriteResponseLog(true);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            // Uses the bisafe file port from the bank login's config together with the fixed
            // /fileTransfer/ URI.
            factory.setPort(config.getBiSafeFilePort().toString());
            factory.setUri("/fileTransfer/");
            commumication(factory, rqstStr, bakFilePath, fileName);
            EBContext.getContext().setRemoveWriteResponseLog(false);
        } catch (Exception e) {
            logger.error("请求WJ12接口发生异常", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 与银行交互
     */
    private void commumication(ConnectionFactory factory, String requestStr, String bakFilePath, String fileName) {
        try {
            IConnection conn = factory.createExchangeConnection();
            // openConnection stores the connection in the context before opening it; send reads it
            // back from there when a proxy is configured.
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream()) {
                logger.info("请求WJ12接口-send-begin-请求参数：{}", requestStr);
                send(os, requestStr);
                // The input stream is opened only after the whole request has been written, and
                // try-with-resources closes the input stream before the output stream.
                try (InputStream is = conn.getInputStream()) {
                    recv(is, bakFilePath, fileName);
                }
            }
        } catch (Exception e) {
            logger.error("请求WJ12接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 处理从银行返回的回单文件流信息
     */
    public void recv(InputStream in, String bakFilePath, String fileName) throws IOException {
        //读取6字节的报文长度头
        byte[] lengthdata = new byte[6];
        in.read(lengthdata);
        String lengthstr = new String(lengthdata).trim();
        //报文总长度（含6字节长度头）
        int length = Integer.parseInt(lengthstr);
        if (length < 6) {
            throw new IOException("Invalid message length: " + length);
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] rcvtmp = new byte[8096];
        int j = 0;//本次接收到的字节数
        int remaining = length - 6;//尚未接收的字节数
        // Each read asks for at most min(8096, remaining) bytes, so it never consumes file bytes
        // that follow the message; the loop also stops early at end of stream.
        while (remaining > 0) {
            j = in.read(rcvtmp, 0, Math.min(rcvtmp.length, remaining));//接收剩余的报文字节
            if (j < 0) {//流已经到达末尾
                break;
            }
            received.write(rcvtmp, 0, j);//将接收到的字节移到接收数组
            remaining = remaining - j;
        }
        byte[] rcv = Arrays.copyOf(received.toByteArray(), received.size() + 6);
        String contentstr = new String(rcv, "GBK");
        logger.info("SPDC-DC-WJ12Impl returnMsg{} ", contentstr);
        // The decoded text goes through validateSignedData, and the result is parsed as GBK XML
        // whose fileLength child gives the size of the file that follows; a missing or non-numeric
        // value makes parseInt throw.
        String rspData = Signature.getInstance().validateSignedData(contentstr);
        Element body = JDomUtils.string2Root(rspData, "GBK");
        logger.info("SPDC-DC-WJ12Impl{} ", rspData);
        String retfileLengthStr = body.getChildText("fileLength");
        int fileLength = Integer.parseInt(retfileLengthStr);
        //获取文件保存路径 创建文件目录
        File tempFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
        logger.info("SPDC-DC-WJ12Impl 文件名 :{} ", fileName);
        // Any earlier file with the same name is removed first, so createNewFile starts from an
        // empty file.
        if (tempFile.exists()) {
            boolean isDelete = tempFile.delete();
            logger.info("文件名:{}-是否删除：{} ", tempFile.getName(), isDelete);
        }
        File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
        if (!bakFile.exists()) {
            logger.info("SPDC-DC-WJ12Impl 目录不存在 :{} ", bakFilePath);
            boolean flag = bakFile.mkdirs();
            logger.info("SPDC-DC-WJ12Impl 目录不存在 :{} 创建结果{} ", bakFilePath, flag);
        }
        boolean flag = tempFile.createNewFile();
        logger.info("SPDC-DC-WJ12Impl 创建文件 :{} 创建结果{} ", fileName, flag);
        //写出文件
        byte[] readTemp = new byte[8096];
        int k = 0;
        int byteCounts = 0;
        try (OutputStream outputStream = Files.newOutputStream(Paths.get(tempFile.toURI()))){
            // The file bytes follow the message on the same stream; copying goes on until read
            // returns -1, and byteCounts totals the written bytes for the log.
            while(k >= 0 || byteCounts < fileLength){
                k = in.read(readTemp);
                if (k < 0){//流已经到达末尾
                    break;
                }
                outputStream.write(readTemp, 0, k);
                byteCounts += k;
            }
            outputStream.close();
            logger.info("WJ12Impl-共计接收文件字节数为：{}", byteCounts);
        }
    }

    /**
     * 打开连接
     */
    public void openConnection(IConnection connection) {
        try {
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            // Wraps the IOException in a service exception whose localized message includes the
            // cause's text.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s", "WJ12Impl_1", "ebg-receipt-banks-spdb-dc",
                    new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 是否通过代理连接
     */
    public boolean isSSLProxyConnection() {
        // A connection counts as proxied whenever the context holds any proxy type.
        return EBContext.getContext().getProxyType() != null;
    }

    /**
     * 发送请求报文
     */
    public void send(OutputStream outputStream, String requestStr) {
        // The proxy path relies on openConnection having stored an SSLConnection in the context;
        // any other connection type fails the cast.
        if (isSSLProxyConnection()) {
            //通过代理连接发送
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }
}
