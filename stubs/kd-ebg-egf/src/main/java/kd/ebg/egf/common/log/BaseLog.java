package kd.ebg.egf.common.log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

import kd.bos.logging.Log;

/** Stand-in for EBG's logger base: "{}" placeholders, written through the Cosmic log. */
public abstract class BaseLog {
    private Log logger;
    private String className;

    public void setLogger(Log logger) {
        this.logger = logger;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public abstract String getCloudAppName();

    public abstract String getAppName();

    private static FormattingTuple format(String message, Object... args) {
        return MessageFormatter.arrayFormat(message, args);
    }

    public void info(String message, Object... args) {
        FormattingTuple t = format(message, args);
        if (t.getThrowable() != null) {
            logger.error(t.getMessage(), t.getThrowable());
        } else {
            logger.info(t.getMessage());
        }
    }

    public void infoIndex(String message, Object... args) {
        info(message, args);
    }

    public void warn(String message, Object... args) {
        logger.warn(format(message, args).getMessage());
    }

    public void error(String message, Object... args) {
        FormattingTuple t = format(message, args);
        if (t.getThrowable() != null) {
            logger.error(t.getMessage(), t.getThrowable());
        } else {
            logger.error(t.getMessage());
        }
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    public void monitorError(String message, Throwable t) {
        logger.error(message, t);
    }
}
