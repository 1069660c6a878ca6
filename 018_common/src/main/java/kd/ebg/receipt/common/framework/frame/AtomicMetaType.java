/*
 * Tags metadata as business-level (BIZ) or framework-level (FRAMEWORK).
 */
package kd.ebg.receipt.common.framework.frame;

public enum AtomicMetaType {
    /**
     * 业务级
     */
    BIZ,
    /**
     * 框架级
     */
    FRAMEWORK;
}
