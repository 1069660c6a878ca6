/*
 * Sends one text request over a TCP socket to the host and port configured for the given bank
 * login. It returns everything the server sends back before closing, decoded as GBK. Any failure
 * is logged and rethrown as ReceiptException.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class SocletUtils {

	private static EBGLogger log =   EBGLogger.getInstance().getLogger(SocletUtils.class);

	public static String sendRequest(String request,String bankLogin) {

		StringBuilder response = new StringBuilder();
		BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig( BankLoginProperties.class,bankLogin );
		String host = loginProperties.getIp();
		int port = loginProperties.getPort();
		try (Socket socket = new Socket(host, port);) {
			// 180000 ms is three minutes. A read that blocks longer throws, and that exception
			// becomes a ReceiptException.
			socket.setSoTimeout(180000);
			try (OutputStream os = socket.getOutputStream();
				 PrintWriter pw = new PrintWriter(os);) {
				pw.write(request);
				pw.flush();
				try (InputStream is = socket.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));) {
					String info = null;
					// readLine strips line terminators, so the joined reply has no line breaks.
					// The loop ends only when the server closes its side or the timeout fires.
					while ((info = br.readLine()) != null) {
						response.append(info);
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex.fillInStackTrace());
			String msg = ErrorMsgUtil.getLinkErrorMSG(ex.getMessage());
			throw new ReceiptException(msg,ex);
		}
		return response.toString();
	}

}
