/*
 * A connection-specific subtype of ReceiptException that passes its message and cause straight to
 * the parent.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 连接异常
 */
public class ConnectionException extends ReceiptException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
