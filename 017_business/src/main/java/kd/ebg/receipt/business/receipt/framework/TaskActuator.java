/*
 * Base for scheduled tasks that form a chain of handlers. doBiz runs a task's work only when both
 * match and preTask return true. It then always calls the next task in the chain.
 */
package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;

/**
 * @Descreption 调度任务父类
 */
public abstract class TaskActuator extends AbstractTask {

    protected ReceiptHandlerRequest receiptHandlerRequest;
    protected TaskActuator nextHandler;

    public TaskActuator(ReceiptHandlerRequest request) {
        this.receiptHandlerRequest = request;
    }

    public boolean preTask() {
        return true;
    }

    public boolean afterTask() {
        return true;
    }


    public Object doBiz() {
        // match is evaluated first, so preTask runs only for matching tasks. subProcess and
        // afterTask run only when both are true.
        if (match() && preTask()) {
            subProcess();
            afterTask();
        }
        // The next task runs even when this one was skipped because match or preTask was false.
        if (this.nextHandler != null) {
            this.nextHandler.doBiz();
        }
        return null;
    }

    public void setNextHandler(TaskActuator handler) {
        this.nextHandler = handler;
    }


    public abstract void subProcess();

    public abstract boolean match();

}
