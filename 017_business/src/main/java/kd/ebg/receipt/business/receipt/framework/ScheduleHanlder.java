/*
 * Base for scheduled handlers that form a chain of responsibility. process runs preJob, then
 * subProcess, then afterJob, and then hands over to the next handler.
 */
package kd.ebg.receipt.business.receipt.framework;

import org.slf4j.MDC;

/**
 * @Descreption 定时调度父类
 */
public abstract class ScheduleHanlder {
    protected String name;
    protected ScheduleHanlder nextHandler;

    public ScheduleHanlder(String name) {
        this.name = name;
    }

    public boolean preJob() {
        return true;
    }

    public boolean afterJob() {
        return true;
    }

    public void process() {
        // If preJob returns false, this handler's work and every later handler in the chain are
        // skipped. The result of afterJob is ignored.
        if (preJob()) {
            subProcess();
            afterJob();
            if (this.nextHandler != null) {
                this.nextHandler.process();
            }
        }
    }

    public abstract void subProcess();

    /**
     * 责任链模式，设置下一个处理类
     */
    public void setNextHandler(ScheduleHanlder handler) {
        this.nextHandler = handler;
    }

    /**
     * 在日志上下文中标记当前为定时调度
     */
    public void MDC_Schedule(){
        MDC.put("schedule","true");
    }


}
