/*
 * Checked exception that HttpsClientUtil throws, carrying localized messages and, where given, the
 * underlying cause.
 */
package kd.ebg.receipt.common.framework.utils;

public class HttpsException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpsException(String msg) {
        super(msg);
    }

    public HttpsException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
