/*
 * Unchecked exception for receipt configuration errors, with the four standard RuntimeException
 * constructors, none of which logs or adds behaviour.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 回单配置类异常
 *
 */
public class ConfigUnhandleException extends RuntimeException{

    public ConfigUnhandleException() {
    }

    public ConfigUnhandleException(String message) {
        super(message);
    }

    public ConfigUnhandleException(Throwable cause) {
        super(cause);
    }

    public ConfigUnhandleException(String message, Throwable cause) {
        super(message, cause);
    }

}
