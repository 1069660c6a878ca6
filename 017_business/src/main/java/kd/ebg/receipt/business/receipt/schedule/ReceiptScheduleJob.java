/*
 * Runs one scheduled pass of receipt query and download work by building a six-step handler chain
 * and calling process on its head. The chain is built lazily on the first allowed run and kept in
 * a static field, so later runs of any instance reuse the same handler objects. Each run first
 * reads the NOT_PAYMENT_ALLOW switch and returns, building and running nothing, when it is false.
 */
package kd.ebg.receipt.business.receipt.schedule;

import java.util.Map;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.handler.CreateTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.DownLoadTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.IntegrityHandler;
import kd.ebg.receipt.business.receipt.impl.handler.MatchHandler;
import kd.ebg.receipt.business.receipt.impl.handler.RetryHandler;
import kd.ebg.receipt.business.receipt.impl.handler.TaskStatusHandler;
import kd.ebg.receipt.common.framework.properties.SystemPropertyConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class ReceiptScheduleJob extends AbstractTask {
    /**
     * Head of the chain; null until the first run that passes the switch check, then shared by
     * every instance of this class.
     */
    public static ScheduleHanlder hanlder;
    private static final Logger logger = LoggerFactory.getLogger(ReceiptScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();

        // Set before the switch check so the skip message below is also logged with the schedule
        // marker.
        MDC.put("schedule","true");

        if (!isPaymentAllowed) {
            logger.info("非支付通道为关闭状态，不允许进行回单查询与下载");
            return;
        }
        long start = System.currentTimeMillis();

        logger.info("回单调度任务开始执行");
        if (hanlder == null) {
            hanlder = init();
        }
        // Only the head is invoked here; if it throws, the exception leaves execute and the
        // elapsed-time line is not logged.
        hanlder.process();
        long end = System.currentTimeMillis();
        logger.info("回单调度任务结束,用时：{}毫秒", (end - start));
    }

    public ScheduleHanlder init() {
        Stack<ScheduleHanlder> scheduleHanlderStack = new Stack<>();
        CreateTaskHandler createTaskHandler = new CreateTaskHandler(HandlerType.CREATE.getName());
        scheduleHanlderStack.push(createTaskHandler);
        TaskStatusHandler taskStatusHandler = new TaskStatusHandler(HandlerType.STATUS.getName());
        scheduleHanlderStack.push(taskStatusHandler);
        DownLoadTaskHandler downLoadTaskHandler = new DownLoadTaskHandler(HandlerType.DOWNLOAD.getName());
        scheduleHanlderStack.push(downLoadTaskHandler);
        IntegrityHandler integrityHandler = new IntegrityHandler(HandlerType.INTEGRITY.getName());
        scheduleHanlderStack.push(integrityHandler);
        MatchHandler matchHandler = new MatchHandler(HandlerType.MATCH.getName());
        scheduleHanlderStack.push(matchHandler);
        RetryHandler retryHandler = new RetryHandler(HandlerType.RETRY.getName());
        scheduleHanlderStack.push(retryHandler);
        // 逆序出栈串联，最先入栈的处理器成为链头
        ScheduleHanlder hanlder = null, nextHanlder = null;
        // With Retry on top, the first pop links Retry to null, the next links Match to Retry, and
        // so on, giving Create → Status → Download → Integrity → Match → Retry.
        while (!scheduleHanlderStack.empty()) {
            hanlder = scheduleHanlderStack.pop();
            hanlder.setNextHandler(nextHanlder);
            nextHanlder = hanlder;
        }

        // Returns the local head, which shadows the static field; execute does the storing.
        return hanlder;
    }
}
