/*
 * Shared string constants: the bank version ID, a success code, a detail-size value and a body
 * key.
 */
package kd.ebg.receipt.banks.jsb.cmp;

public class Constant {
    public static final String SUCCESS_CODE = "0_0000";
    public static final String DETAIL_SIZE = "10";
    public static final String BODY = "body";
    public static final String VERSION_ID = "JSB_CMP";
}
