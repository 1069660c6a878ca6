/*
 * Unchecked exception for security handling failures; each constructor passes its optional message
 * and cause straight to RuntimeException, so callers need not declare it.
 */
package kd.ebg.receipt.common.security.exception;

public class SecurityUnhandleException extends RuntimeException {

    public SecurityUnhandleException() {
    }

    public SecurityUnhandleException(String message) {
        super(message);
    }

    public SecurityUnhandleException(Throwable t) {
        super(t);
    }

    public SecurityUnhandleException(String message, Throwable t) {
        super(message, t);
    }
}
