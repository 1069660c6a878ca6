/*
 * Declares OFDReconciliationUtils with no fields or methods.
 */
package kd.ebg.receipt.common.utils.reconciliation;

public class OFDReconciliationUtils {

}
