/*
 * Group categories whose constant names become object names in lookup keys.
 */
package kd.ebg.receipt.common.framework.properties;

/**
 * 属性名称
 */
public enum PropertyName {
    SYSTEM, ACC_NO, BANK_BUSINESS, COMMON_BUSINESS;
}
