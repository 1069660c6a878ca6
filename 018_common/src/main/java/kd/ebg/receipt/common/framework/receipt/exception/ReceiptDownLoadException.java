/*
 * Unchecked exception for receipt download failures, whose constructors only pass message and
 * cause to RuntimeException and do not log.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 回单下载异常
 *
 */
public class ReceiptDownLoadException extends RuntimeException{

    public ReceiptDownLoadException() {
    }

    public ReceiptDownLoadException(String message) {
        super(message);
    }

    public ReceiptDownLoadException(Throwable cause) {
        super(cause);
    }

    public ReceiptDownLoadException(String message, Throwable cause) {
        super(message, cause);
    }

}
