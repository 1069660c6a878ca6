/*
 * Logger wrapper over BaseLog that caches one EBGLogger per name in a static concurrent map shared
 * by all instances. The first request for a key creates the logger from LogFactory.getLog(key).
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ebg.egf.common.log.BaseLog;

public class EBGLogger extends BaseLog {
    private static final EBGLogger instance = new EBGLogger();
    private static ConcurrentHashMap<String, EBGLogger> bankLoginLogger = new ConcurrentHashMap<>(16);

    public static EBGLogger getInstance() {
        return instance;
    }

    public EBGLogger() {
    }

    public EBGLogger(Log logger, String className) {
        setLogger(logger);
        setClassName(className);
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    /**
     * Lookup and put are separate steps, and every logger cached under a key has its class name
     * set to that key.
     */
    public EBGLogger getLogger(String key) {
        EBGLogger logger = bankLoginLogger.get(key);
        if (Objects.isNull(logger)) {
            Log log = LogFactory.getLog(key);
            logger = new EBGLogger(log, key);
            bankLoginLogger.put(key, logger);
        }
        return logger;
    }

    /**
     * Fixed identifiers returned for every logger of this class, whatever its key.
     */
    @Override
    public String getCloudAppName() {
        return "ebg";
    }

    @Override
    public String getAppName() {
        return "receipt";
    }
}
