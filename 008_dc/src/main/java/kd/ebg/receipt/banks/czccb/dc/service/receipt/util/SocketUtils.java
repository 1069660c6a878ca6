/*
 * Sends one request over a plain TCP socket and collects the whole reply. The request goes through
 * a PrintWriter, which encodes with the platform default charset, while the reply is decoded as
 * GBK. Reading continues until the server closes its side, so the call returns only then or fails
 * on a read timeout.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class SocketUtils {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(ResponseParser.class);

    /**
     * Every failure, from connecting to a read timeout, is logged and rethrown as a
     * ReceiptException whose message comes from ErrorMsgUtil.
     */
    public static String sendRequest(String request, String host, int port) {
        StringBuilder response = new StringBuilder();
        try (Socket socket = new Socket(host, port);) {
            // 180000 ms is three minutes. It limits each blocking read, not the whole exchange.
            socket.setSoTimeout(180000);
            log.info("建立连接成功：ip：" + host + "端口：" + port);

            try (OutputStream os = socket.getOutputStream();
                 PrintWriter pw = new PrintWriter(os);) {
                log.info("获取输出流成功");
                pw.write(request);
                pw.flush();
                log.info("发送了" + request.length() + "字节");

                try (InputStream is = socket.getInputStream();
                     BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));) {
                    log.info("获取输入流成功");
                    String info = null;
                    // readLine drops line terminators, so the returned text is every line joined
                    // with no separators.
                    while ((info = br.readLine()) != null) {
                        log.info("读取到:" + info.length() + "字节:" + info);
                        response.append(info);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex.fillInStackTrace());
            //错误原因
            String msg = ErrorMsgUtil.getLinkErrorMSG(ex.getMessage());
            throw new ReceiptException(msg, ex);
        }
        return response.toString();
    }

}
