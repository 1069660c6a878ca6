/*
 * Runs one receipt processing stage, chosen by the "type" entry of the job parameters, followed by
 * a retry stage. On the first execute, init pushes the handler whose name matches the type and
 * then a RetryHandler. It unwinds the stack into a chain whose head is the matched handler, with
 * the retry handler as its next. The chain is kept on the instance and reused, so once it is built
 * the type read on later runs has no effect.
 */
package kd.ebg.receipt.business.receipt.schedule.test;

import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.handler.CreateTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.DownLoadTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.IntegrityHandler;
import kd.ebg.receipt.business.receipt.impl.handler.MatchHandler;
import kd.ebg.receipt.business.receipt.impl.handler.RetryHandler;
import kd.ebg.receipt.business.receipt.impl.handler.TaskStatusHandler;
import kd.ebg.receipt.business.receipt.schedule.ReceiptScheduleJob;

public class ReceiptTestScheduleJob extends ReceiptScheduleJob {

    /**
     * Per-instance chain head, null until the first execute builds it from that run's type.
     */
    public ScheduleHanlder hanlder;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long start = System.currentTimeMillis();


        // A missing "type" key gives null, which matches no stage name, so the chain then holds
        // only the RetryHandler.
        String type = (String) map.get("type");

        if (hanlder==null) {
            hanlder = init(type);
        }
        hanlder.process();
        long end = System.currentTimeMillis();
    }

    public ScheduleHanlder init(String type) {

        Stack<ScheduleHanlder> scheduleHanlderStack = new Stack<>();
        if (Objects.equals(type, HandlerType.CREATE.getName())){
            CreateTaskHandler createTaskHandler = new CreateTaskHandler(HandlerType.CREATE.getName());
            scheduleHanlderStack.push(createTaskHandler);
        }

        if (Objects.equals(type, HandlerType.STATUS.getName())) {
            TaskStatusHandler taskStatusHandler = new TaskStatusHandler(HandlerType.STATUS.getName());
            scheduleHanlderStack.push(taskStatusHandler);
        }

        if (Objects.equals(type, HandlerType.DOWNLOAD.getName())) {
            DownLoadTaskHandler downLoadTaskHandler = new DownLoadTaskHandler(HandlerType.DOWNLOAD.getName());
            scheduleHanlderStack.push(downLoadTaskHandler);
        }

        if (Objects.equals(type, HandlerType.INTEGRITY.getName())) {
            IntegrityHandler integrityHandler = new IntegrityHandler(HandlerType.INTEGRITY.getName());
            scheduleHanlderStack.push(integrityHandler);
        }

        if (Objects.equals(type, HandlerType.MATCH.getName())) {
            MatchHandler matchHandler = new MatchHandler(HandlerType.MATCH.getName());
            scheduleHanlderStack.push(matchHandler);
        }

        // Pushed last, so it is popped first and becomes the tail. For example, a type equal to
        // the DOWNLOAD name gives DownLoadTaskHandler followed by RetryHandler.
        RetryHandler retryHandler = new RetryHandler(HandlerType.RETRY.getName());
        scheduleHanlderStack.push(retryHandler);
        ScheduleHanlder hanlder = null;
        ScheduleHanlder nextHanlder = null;
        // Each pop sets the popped handler's next to the handler popped before it, which reverses
        // push order into run order.
        while (!scheduleHanlderStack.empty()) {
            hanlder = scheduleHanlderStack.pop();
            hanlder.setNextHandler(nextHanlder);
            nextHanlder = hanlder;
        }
        return hanlder;
    }
}
