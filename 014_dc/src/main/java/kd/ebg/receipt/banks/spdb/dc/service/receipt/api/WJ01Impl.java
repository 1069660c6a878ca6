/*
 * Downloads one electronic receipt file for an account and transaction date through the bank's
 * file transfer port. postRequest builds a WJ01 packet whose body is signed through Signature,
 * prefixes it with a six-character length and passes it to sendFileByDownload, which connects to
 * the configured BiSafe address. recv reads the length-prefixed reply and verifies it through
 * Signature. When the reply reports fileStatus 0 with a file name and length, recv copies the rest
 * of the same input stream into that file under bakFilePath and returns its name. The connection
 * is kept in EBContext so send can reuse it as an SSLConnection when a proxy type is set.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Element;

public class WJ01Impl {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(WJ01Impl.class);
    /**
     * Lazily created shared instance; getInstance is synchronized so only one is made.
     */
    private static WJ01Impl wj01 = null;

    private WJ01Impl() {
    }

    public static synchronized WJ01Impl getInstance() {
        if (wj01 == null) {
            wj01 = new WJ01Impl();
        }
        return wj01;
    }


    /**
     * 查询电子化回单文件
     *
     * @param accNo
     * @param transDateStr
     * @return
     * @throws Exception
     */
    public String postRequest(String accNo, String transDateStr, String bakFilePath) throws Exception {
        // Returns the name of the saved receipt file; failures surface as exceptions from signing,
        // the exchange or recv.
        logger.info("WJ01Impl-postRequest-begin:{} {}", accNo, transDateStr);
        Element packet = new Element("packet");
        Element buildWJ01Body = Packer.buildWJ01Body(accNo, transDateStr);
        // Only the head goes into the packet as built; the WJ01 body is used just as signing
        // input.
        Element buildHeadMessage = Packer.buildHeadMessage("WJ01");

        JDomUtils.addChild(packet, buildHeadMessage);
        logger.info("WJ01Impl-buildSign:");
        // The body is serialized without an XML declaration, and this exact text is what the
        // signing server signs.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(buildWJ01Body, RequestContextUtils.getCharset());
        logger.info("WJ01Impl-buildSign:{}", srcSign);
        Signature sign = Signature.getInstance();
        String signMsg;
        // In a test environment a fixed value is used and the signing server is not called.
        if (FileCommonUtils.isTestEnv()) {
            signMsg = "123";
        } else {
            signMsg = sign.sign(srcSign);
        }
        // The body that is sent holds only a signature element carrying the signing server's
        // output.
        Element bodySign = new Element("body");
        JDomUtils.addChild(bodySign, "signature", signMsg);
        JDomUtils.addChild(packet, bodySign);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, RequestContextUtils.getCharset());
        String encoding = RequestContextUtils.getCharset();
        // The length counts the six prefix characters too: a 300-byte message gives 306.
        final int length = StringLength.getLength4DataWithEncoding(msg, encoding) + 6;
        String len = length + "";
        StringBuilder buffer = new StringBuilder();
        // The length is padded with spaces to a fixed six-character field ahead of the message.
        buffer.append(StringLength.fixedLength(len, " ", 6));
        buffer.append(msg);
        String result = sendFileByDownload(buffer.toString(), bakFilePath);
        return result;
    }

    private String sendFileByDownload(String rqstStr, String bakFilePath) {

        try {
            // Response logging is switched off for the file exchange and switched back on after a
            // normal return.
            EBContext.getContext().setRemoveWriteResponseLog(true);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            // File downloads go to the BiSafe host and its file port, not to the signing server.
            factory.setIp(config.getBiSafeIP());
            factory.setPort(config.getBiSafeFilePort().toString());
            factory.setUri("/fileTransfer/");// 终端接口URI
            String rspStr = commumication(factory, rqstStr, bakFilePath);
            EBContext.getContext().setRemoveWriteResponseLog(false);
            return rspStr;
        } catch (Exception e) {
            logger.error("请求JW01接口发生异常", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String commumication(ConnectionFactory factory, String requestStr, String bakFilePath) {
        String responseStr;
        try {
            // An exchange connection is used; the request is written in full before the input
            // stream is read.
            IConnection conn = factory.createExchangeConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream();) {
                logger.info("请求WJ01接口-send-begin-请求参数：{}", requestStr);
                send(os, requestStr);
                // 2. 接收响应数据
                try (InputStream is = conn.getInputStream();) {
                    // recv also writes the receipt file, so it must finish before the try blocks
                    // close the streams.
                    responseStr = recv(is, bakFilePath);
                    logger.info("请求WJ01接口-send-end:{}", responseStr);
                }
            }
        } catch (Exception e) {
            logger.error("请求WJ01接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        return responseStr;
    }

    public String recv(InputStream in, String bakFilePath) throws IOException {
        // The first six bytes are the length field, which includes itself; a space-padded 306
        // trims to 306, leaving 300 bytes of XML.
        byte[] lengthdata = new byte[6];
        in.read(lengthdata);
        String lengthstr = new String(lengthdata).trim();
        int length = Integer.parseInt(lengthstr);
        byte[] rcv = new byte[length];
        int j = 0, srcindex = 0;
        loop:
        while (j >= 0) {
            // 只读取报文剩余部分，避免读入后续文件数据
            byte[] rcvtmp = new byte[length - 6 - srcindex];
            // Each read asks only for the bytes still missing, so reading stops at the end of the
            // XML part (300 bytes for 306) and the file bytes stay in the stream; an end of stream
            // also stops it.
            j = in.read(rcvtmp);
            if (j < 0) {
                break loop;
            }
            System.arraycopy(rcvtmp, 0, rcv, srcindex, j);
            srcindex += j;
            if (srcindex == length - 6) {
                break loop;
            }
        }
        // The XML part is decoded as GBK, whatever the request charset is.
        String contentstr = new String(rcv, "GBK");
        logger.info("SPDC-DC-WJ01Impl returnMsg  rcv from host is validateSignedData-before :{} ", contentstr);
        String rspData;
        if (FileCommonUtils.isTestEnv()) {
            rspData = contentstr;
        } else {
            // Outside a test environment, the <sic> text returned by verification is what gets
            // parsed; in a test environment the raw text is parsed.
            rspData = Signature.getInstance().validateSignedData(contentstr);
        }
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        logger.info("SPDC-DC-WJ01Impl returnMsg  rcv from host is validateSignedData-after :{} ", rspData);
        String retfileLengthStr = body.getChildText("fileLength");
        String retfileName = body.getChildText("fileName");
        String fileStatus = body.getChildText("fileStatus");
        // A file is saved only when fileStatus is "0" and both fileName and fileLength are
        // non-empty; otherwise the reply is logged and a ReceiptDownLoadException is thrown.
        if (Objects.equals(fileStatus, "0") && StringUtils.isNotEmpty(retfileLengthStr) && StringUtils.isNotEmpty(retfileName)) {
            File tempFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + retfileName);
            logger.info("SPDC-DC-WJ01Impl 文件名 :{} ", retfileName);
            // Rejects a bank-supplied name that resolves outside bakFilePath, such as ../x.pdf,
            // before anything is deleted or created.
            if (!isInsideFolder(FileCommonUtils.getFileByPath(bakFilePath + File.separator), tempFile)) {
                logger.error("回单文件名不合法：{}", retfileName);
                throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("回单文件名不合法：%s", "WJ01Impl_4", "ebg-receipt-banks-spdb-dc", new Object[0]), retfileName));
            }
            // An existing file with the same name is deleted so the download starts from a new
            // empty file.
            if (tempFile.exists()) {
                boolean isDelete = tempFile.delete();
                logger.info("文件名:{}-是否删除：{} ", tempFile.getName(), isDelete);
            }
            File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
            // The target directory, including missing parents, is created when absent.
            if (!bakFile.exists()) {
                logger.info("SPDC-DC-WJ01Impl 目录不存在 :{} ", bakFilePath);
                boolean flag = bakFile.mkdirs();
                logger.info("SPDC-DC-WJ01Impl 目录不存在 :{} 创建结果{} ", bakFilePath, flag);
            }
            boolean flag = tempFile.createNewFile();
            logger.info("SPDC-DC-WJ01Impl 创建文件 :{} 创建结果{} ", retfileName, flag);
            // fileLength must parse as an int, otherwise NumberFormatException is thrown.
            int fileLength = Integer.parseInt(retfileLengthStr);
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                byte[] readTemp = new byte[8096];
                int k = 0;
                int byteCounts = 0;
                // k is never negative inside the loop, so it ends only when read returns -1, and
                // every remaining byte of the stream goes into the file.
                while (k >= 0 || byteCounts < fileLength) {
                    k = in.read(readTemp);
                    if (k < 0) {
                        break;
                    }
                    fileOutputStream.write(readTemp, 0, k);
                    byteCounts += k;
                }
                fileOutputStream.close();
                logger.info("WJ01Impl-共计接收文件字节数为：{}", byteCounts);
                // Returns the bank's file name; the file itself lies under bakFilePath.
                return retfileName;
            }
        }
        logger.error("回单文件未生成，银行响应报文：{}", rspData);
        throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("回单文件未生成，银行响应报文：%s", "WJ01Impl_2", "ebg-receipt-banks-spdb-dc", new Object[0]), rspData));
    }

    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // A trailing separator is ensured, so for base /data/bak the path /data/bak2/x is not
        // accepted; canonical paths resolve .. first.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    public void openConnection(IConnection connection) {
        try {
            // Stored in the context before opening so that send can fetch it as an SSLConnection.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s", "WJ01Impl_3", "ebg-receipt-banks-spdb-dc", new Object[0]), e.getMessage()), e);
        }
    }

    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    public void send(OutputStream outputStream, String requestStr) {
        // With a proxy type set, the SSLConnection from the context sends the message; otherwise
        // IOUtils writes it directly.
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }
}
