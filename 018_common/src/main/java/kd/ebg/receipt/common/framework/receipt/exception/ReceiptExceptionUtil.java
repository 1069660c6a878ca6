/*
 * Logs an exception and returns its message cut to a maximum length, for storing or showing short
 * error text.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.springframework.util.StringUtils;

public class ReceiptExceptionUtil  {

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptExceptionUtil.class);

    public static String formatException(Exception e, int length) {

        // Logging happens only when the message is non-empty, so exceptions without a message are
        // not logged.
        if (!StringUtils.isEmpty(e.getMessage())) {
            String errorMsg = String.format(ResManager.loadKDString("银企云框架捕获到异常:%s", "ReceiptExceptionUtil_0", "ebg-receipt-common", new Object[]{}), e.getMessage());//银企云框架捕获到异常:%s
            logger.error(errorMsg, e);
        }

        String message = e.getMessage();
        if (!StringUtils.isEmpty(message)) {
            // length must be non-negative, and with the default 1000 a 1500-character message
            // returns its first 1000 characters.
            if (message.length() > length) {
                message = message.substring(0, length);
            }
        } else {
            message = "";
        }

        return message;
    }

    public static String formatException(Exception e) {
        return formatException(e, 1000);
    }


}
