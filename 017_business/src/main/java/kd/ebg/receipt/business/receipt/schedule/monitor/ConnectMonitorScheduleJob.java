/*
 * Runs the bank-enterprise connection monitor each time the job is scheduled. The first run builds
 * a one-handler chain holding a ConnectMonitorHandler and stores it in a static field. Every run
 * then calls process on that chain head and logs the elapsed milliseconds.
 */
package kd.ebg.receipt.business.receipt.schedule.monitor;

import java.util.Map;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.receipt.business.receipt.entity.MonitorHandlerType;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.handler.monitor.ConnectMonitorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 银企连接监控调度任务
 **/
public class ConnectMonitorScheduleJob extends AbstractTask {
    /**
     * Static, so all instances of the job share it. It stays null until the first execute builds
     * the chain, and later runs reuse it.
     */
    public static ScheduleHanlder hanlder;
    private static final Logger logger = LoggerFactory.getLogger(ConnectMonitorScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long start = System.currentTimeMillis();
        logger.info("回单下载连接监控调度任务开始执行");
        if (hanlder == null) {
            hanlder = init();
        }
        hanlder.process();
        long end = System.currentTimeMillis();
        logger.info("回单下载连接监控调度任务结束,用时：{}毫秒", end - start);
    }

    public ScheduleHanlder init() {
        Stack<ScheduleHanlder> scheduleHanlderStack = new Stack<>();
        //连接监控任务处理器
        ConnectMonitorHandler uploadHandler = new ConnectMonitorHandler(MonitorHandlerType.CONNECT.getName());
        scheduleHanlderStack.push(uploadHandler);
        ScheduleHanlder hanlder = null;
        ScheduleHanlder nextHanlder = null;
        // Each pop links the popped handler to the one popped before it, so the first handler
        // pushed becomes the head. With one handler the loop runs once and sets its next handler
        // to null.
        while (!scheduleHanlderStack.empty()) {
            hanlder = scheduleHanlderStack.pop();
            hanlder.setNextHandler(nextHanlder);
            nextHanlder = hanlder;
        }
        return hanlder;
    }
}
