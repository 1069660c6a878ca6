/*
 * Unchecked base exception with a constructor for every combination of RestError, message and
 * cause. Message and cause go to RuntimeException, so getMessage and getCause work as usual.
 */
package kd.ebg.receipt.formplugin.exception;

import kd.ebg.receipt.formplugin.api.RestError;

/**
 * @Description: 自定义基础异常
 */

public class EBBaseException extends RuntimeException {

    private RestError error;

    public EBBaseException(){
        super();
    }

    /**
     * With only a RestError, the super call is implicit, so message and cause stay null.
     */
    public EBBaseException(RestError error) {
    }

    public EBBaseException(String message){
        super(message);
    }

    public EBBaseException(RestError error, String message) {
        super(message);
    }

    public EBBaseException(Throwable cause){
        super(cause);
    }

    public EBBaseException(RestError error, Throwable cause) {
        super(cause);
    }

    public EBBaseException(String message, Throwable cause){
        super(message, cause);
    }

    public EBBaseException(RestError error, String message, Throwable cause) {
        super(message, cause);
    }
}
