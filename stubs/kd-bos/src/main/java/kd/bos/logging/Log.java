package kd.bos.logging;

/** Stand-in for Cosmic's log: writes through SLF4J. */
public class Log {
    private final org.slf4j.Logger logger;

    Log(String name) {
        this.logger = org.slf4j.LoggerFactory.getLogger(name);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    public void debug(String msg) {
        logger.debug(msg);
    }
}
