/*
 * Unchecked business exception under EBBaseException whose four constructors pass message and
 * cause unchanged to the parent.
 */
package kd.ebg.receipt.formplugin.exception;

public class EBBizException extends EBBaseException {

    public EBBizException() {
        super();
    }

    public EBBizException(String message){
        super(message);
    }

    public EBBizException(Throwable cause){
        super(cause);
    }

    public EBBizException(String message, Throwable cause){
        super(message, cause);
    }
}
