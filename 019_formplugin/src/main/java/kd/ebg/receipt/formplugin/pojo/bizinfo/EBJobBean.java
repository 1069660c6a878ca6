package kd.ebg.receipt.formplugin.pojo.bizinfo;

/**
 * 定时任务信息（框架信息的 jobBeans）：回单服务不登记定时任务，页面只传递不读取
 */
public class EBJobBean {
}
