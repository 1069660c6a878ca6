/*
 * Builds localized error texts for request-sending and SFTP download failures by matching known
 * phrases in a raw exception message and appending a configuration hint or the raw text.
 */
package kd.ebg.receipt.common.core.utils;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;

/**
 * 错误信息翻译工具类
 */
public class ErrorMsgUtil {

    /**
     * Output always starts with the ErrorMsgUtil_0 text, and a null message throws
     * NullPointerException at the first contains check. Example: a message holding both the
     * local-address and the port phrase gets the IP hint, then the port hint.
     */
    public static String getLinkErrorMSG(String message) {
        String msg = ResManager.loadKDString("发送请求报文出错：", "ErrorMsgUtil_0", "ebg-receipt-common");
        if (message.contains("Address is invalid on local machine")) {
            msg += ResManager.loadKDString("请检查银行前置机IP配置项;", "ErrorMsgUtil_1", "ebg-receipt-common");
            if (message.contains("port is not valid on remote machine")) {
                msg += ResManager.loadKDString("请检查银行前置机端口配置项;", "ErrorMsgUtil_2", "ebg-receipt-common");
            }
        } else if (message.contains("port is not valid on remote machine")) {
            msg += ResManager.loadKDString("请检查银行前置机端口配置项;", "ErrorMsgUtil_2", "ebg-receipt-common");
        } else {
            msg += message;
        }
        return msg;
    }

    public static String getSFTPErrorMSG(String fileName, String message) {
        String msg = ResManager.loadKDString("下载回单文件发生异常：", "ErrorMsgUtil_3", "ebg-receipt-common");
        // Matching lowercases with the English locale, so "No Such File" also matches; an empty or
        // null message falls through to the else branch and is appended as is.
        if (!EBGStringUtils.isEmpty(message) && message.toLowerCase(Locale.ENGLISH).contains("no such file")){
            msg += String.format(ResManager.loadKDString("银行SFTP服务器，文件[%s]不存在", "ErrorMsgUtil_7", "ebg-receipt-common"), fileName);
        } else {
            msg += message;
        }
        return msg;
    }
}
