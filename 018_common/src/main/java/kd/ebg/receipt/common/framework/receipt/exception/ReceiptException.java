/*
 * Unchecked receipt exception whose cause-only constructor also logs the cause at error level with
 * a localized prefix, while the other constructors do not log.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.springframework.util.StringUtils;

/**
 * 回单异常
 *
 */
public class ReceiptException extends RuntimeException{
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptException.class);

    public ReceiptException() {
    }

    public ReceiptException(String message) {
        super(message);
    }

    public ReceiptException(Throwable cause) {
        super(cause);
        // A null cause throws NullPointerException here, and a cause with a null or empty message
        // is wrapped without logging.
        if (!StringUtils.isEmpty(cause.getMessage())) {
            String errorMsg = String.format(ResManager.loadKDString("银企云框架捕获到异常:%s", "ReceiptException_0", "ebg-receipt-common", new Object[]{}), cause.getMessage());//银企云框架捕获到异常:%s
            logger.error(errorMsg, cause);
        }
    }

    public ReceiptException(String message, Throwable cause) {
        super(message, cause);
    }

}
