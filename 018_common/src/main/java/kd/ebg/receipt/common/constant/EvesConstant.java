/*
 * Empty interface in the constant package that declares no members.
 */
package kd.ebg.receipt.common.constant;

public interface EvesConstant {
}
