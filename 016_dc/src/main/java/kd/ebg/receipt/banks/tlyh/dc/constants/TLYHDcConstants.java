/*
 * Constants for this bank version, read by its metadata and services.
 */
package kd.ebg.receipt.banks.tlyh.dc.constants;

public interface TLYHDcConstants {
    String BANK_VERSION = "TLYH_DC";
    String FILE_SPLIT_CHAR = "_";
    String DEVEPLOER = "KINGDEE";
    int PAGESIZE = 50;
}
