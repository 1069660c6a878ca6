package kd.ebg.receipt.formplugin.pojo.bizinfo;

/**
 * 处理器信息（框架信息的 handlers）：回单服务不登记处理器，页面只传递不读取
 */
public class HandlerInfo {
}
