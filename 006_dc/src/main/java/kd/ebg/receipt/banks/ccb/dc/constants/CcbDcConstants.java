/*
 * Holds fixed string values for the CCB_DC version: its version ID, download-list status markers,
 * a language code and four bank interface codes.
 */
package kd.ebg.receipt.banks.ccb.dc.constants;

public class CcbDcConstants {
    /**
     * Same value that BankBusinessConfig.getBankVersionID returns.
     */
    public static final String VERSION_ID = "CCB_DC";
    public static final String DOWNLOAD_LIST = "downloadList";
    public static final String STATUS = "status";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";

    public static final String LANG_CHS = "CN";

    public static final String QUERY_RECEIPT_INFO_CODE = "NWHD01";
    public static final String QUERY_BATCHRECEIPT_CODE = "NWHD02";
    public static final String QUERY_SINGLERECEIPT_CODE = "NWHD03";
    public static final String DOWNLOADFILECODE = "6W0111";
}
