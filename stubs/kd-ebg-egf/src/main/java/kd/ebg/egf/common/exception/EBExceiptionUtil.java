package kd.ebg.egf.common.exception;

/** Stand-in for EBG's exception factory. */
public class EBExceiptionUtil {
    public static final String SERVICE_ERROR = "EB_SERVICE_ERROR";
    public static final String PRE_CHECK_ERROR = "EB_PRE_CHECK_ERROR";

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message, SERVICE_ERROR, null);
    }

    public static EBServiceException serviceException(Throwable cause) {
        if (cause instanceof EBServiceException) {
            return (EBServiceException) cause;
        }
        return new EBServiceException(cause.getMessage(), SERVICE_ERROR, cause);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, SERVICE_ERROR, cause);
    }

    public static EBServiceException serviceException(String message, String errorCode, Throwable cause) {
        return new EBServiceException(message, errorCode, cause);
    }

    public static EBServiceException preCheckException(String message) {
        return new EBServiceException(message, PRE_CHECK_ERROR, null);
    }

    public static EBServiceException preCheckException(Throwable cause) {
        return new EBServiceException(cause.getMessage(), PRE_CHECK_ERROR, cause);
    }

    public static String stackTraceString(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : elements) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }
}
