/*
 * Scheduled handler whose subProcess only calls MDC_Schedule and logs that re-download processing
 * is complete. It submits no tasks and overrides neither preJob nor afterJob.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class RetryHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(RetryHandler.class);

    public RetryHandler(String name) {
        super(name);
    }

    @Override
    public void subProcess() {
        MDC_Schedule();

        logger.info("重新下载处理完成");
    }
}
