package kd.ebg.receipt.formplugin.plugin.common;

/**
 * 通用快捷筛选插件：列表的银行版本只列出已实现的版本
 */
public class EbgCommonFilterContainerPlugin extends EbgBankVersionFilterContainerPlugin {
}
