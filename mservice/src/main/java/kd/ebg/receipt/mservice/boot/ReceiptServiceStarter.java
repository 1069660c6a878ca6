/*
 * Starts the receipt service at most once per JVM. It first initialises the BeanFactory container,
 * then takes BankBundleManager from it and initialises that, so bank plug-ins load only once the
 * container exists.
 */
package kd.ebg.receipt.mservice.boot;

import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.utils.BeanFactory;

/**
 * 回单服务启动：构建容器，再初始化银行插件
 */
public class ReceiptServiceStarter {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptServiceStarter.class);

    private static boolean started;

    /**
     * Synchronized together with the started flag, so concurrent callers wait; if either init
     * throws, started stays false and the next call tries again.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        logger.info("回单服务启动...");
        BeanFactory.getInstance().init();
        BeanFactory.getBean(BankBundleManager.class).init();
        started = true;
        logger.info("回单服务启动完成");
    }
}
