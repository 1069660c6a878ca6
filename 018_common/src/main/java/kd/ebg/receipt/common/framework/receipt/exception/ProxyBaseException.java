/*
 * Unchecked base exception for proxy errors, built from a message, a cause or both.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 代理异常基类
 *
 */
public class ProxyBaseException extends RuntimeException {

    public ProxyBaseException(Throwable cause) {
        super(cause);
    }

    public ProxyBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyBaseException(String message) {
        super(message);
    }

    /**
     * Always 0 here, and subclasses may override it to report their own code.
     */
    public Integer getCode(){
        return 0;
    }
}
