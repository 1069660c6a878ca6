package kd.bos.exception;

/** Stand-in for Cosmic's platform exception. */
public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    /**
     * This stub drops the args, so the message is the error code's text unchanged; the platform's
     * exception fills the args into that text.
     */
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
