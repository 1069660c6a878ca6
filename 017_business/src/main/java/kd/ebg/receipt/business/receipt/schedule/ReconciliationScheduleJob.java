/*
 * Runs the reconciliation statement pass on a schedule: a three-handler chain from the
 * reconciliation handler package is built once into a static field, and process is called on its
 * head each run. There is no payment-channel switch here, so every run goes straight to the chain
 * and logs its elapsed milliseconds.
 */
package kd.ebg.receipt.business.receipt.schedule;

import java.util.Map;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.handler.reconciliation.CreateTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.reconciliation.DownLoadTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.reconciliation.TaskStatusHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconciliationScheduleJob extends AbstractTask {
    /**
     * Separate from the receipt jobs' fields and built from the reconciliation handler classes, so
     * this chain holds none of their handler objects.
     */
    public static ScheduleHanlder hanlder;
    private static final Logger logger = LoggerFactory.getLogger(ReconciliationScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long start = System.currentTimeMillis();

        logger.info("对账单调度任务开始执行");
        if (hanlder == null) {
            hanlder = init();
        }
        hanlder.process();
        long end = System.currentTimeMillis();
        logger.info("对账单调度任务结束,用时：{}毫秒", (end - start));
    }

    public ScheduleHanlder init() {
        Stack<ScheduleHanlder> scheduleHanlderStack = new Stack<>();
        CreateTaskHandler createTaskHandler = new CreateTaskHandler(ReconciliationHandlerType.CREATE.getName());
        scheduleHanlderStack.push(createTaskHandler);
        TaskStatusHandler taskStatusHandler = new TaskStatusHandler(ReconciliationHandlerType.STATUS.getName());
        scheduleHanlderStack.push(taskStatusHandler);
        DownLoadTaskHandler downLoadTaskHandler = new DownLoadTaskHandler(ReconciliationHandlerType.DOWNLOAD.getName());
        scheduleHanlderStack.push(downLoadTaskHandler);
        // 逆序出栈串联，最先入栈的处理器成为链头
        ScheduleHanlder hanlder = null, nextHanlder = null;
        // Pop order is Download, Status, Create, so the chain runs Create → Status → Download,
        // each named by ReconciliationHandlerType.
        while (!scheduleHanlderStack.empty()) {
            hanlder = scheduleHanlderStack.pop();
            hanlder.setNextHandler(nextHanlder);
            nextHanlder = hanlder;
        }

        return hanlder;
    }
}
