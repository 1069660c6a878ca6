package kd.ebg.egf.common.log;

import kd.bos.logging.LogFactory;

/** Stand-in for EBG's own logger. */
public class EBGLogger extends BaseLog {
    private static final EBGLogger INSTANCE = new EBGLogger();

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        EBGLogger logger = new EBGLogger();
        logger.setLogger(LogFactory.getLog(clazz));
        logger.setClassName(clazz.getName());
        return logger;
    }

    @Override
    public String getCloudAppName() {
        return "ebg";
    }

    @Override
    public String getAppName() {
        return "egf";
    }
}
