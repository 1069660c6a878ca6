/*
 * Holds the version ID PAB_DC, short name PAB and the underscore separator for this bank's receipt
 * code.
 */
package kd.ebg.receipt.banks.pab.dc.constants;

public class Constants {

    //银行版本号
    public static final String bankVersionId    = "PAB_DC";
    //银行简称
    public static final String bankShortName    = "PAB";

    //通用分隔符
    public static final String RECEIPTSEPERATOR = "_";
}
