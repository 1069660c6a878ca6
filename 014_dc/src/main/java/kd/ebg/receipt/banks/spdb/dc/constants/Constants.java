/*
 * Holds the bank version id and short name used by these receipt handlers.
 */
package kd.ebg.receipt.banks.spdb.dc.constants;

public class Constants {
    public final static String bankVersionId = "SPDB_DC";
    public final static String bankShortName = "SPDB";
}
