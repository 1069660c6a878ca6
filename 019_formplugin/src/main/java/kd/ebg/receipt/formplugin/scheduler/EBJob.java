package kd.ebg.receipt.formplugin.scheduler;

import org.quartz.Job;

/**
 * Scheduled job description; as a Quartz Job its execute method is run on the schedule given by
 * the cron rule from timeRule.
 */
public interface EBJob extends Job {
    /**
     * @return 功能名 1001_S-S
     */
    String name();

    /**
     * @return 描述
     */
    String desc();

    /**
     * @return 银行版本ID, 如果无银行版本内容空
     */
    String bankVersionID();

    /**
     * 时间规则：0 9-18 * * * ？
     *
     * @return 时间字符串
     */
    String timeRule();

    /**
     * @return 系统启动时执行一次
     */
    Boolean onStart();

}
