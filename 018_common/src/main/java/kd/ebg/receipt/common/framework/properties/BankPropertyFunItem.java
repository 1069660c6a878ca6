package kd.ebg.receipt.common.framework.properties;

/**
 * 银行版本的属性化功能项
 */
public class BankPropertyFunItem {
}
