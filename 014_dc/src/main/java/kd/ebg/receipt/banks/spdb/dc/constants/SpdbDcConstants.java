/*
 * Defines the version id, the two push-way codes SFTP and API, and their display names.
 * BankReceiptFetchListImpl compares these codes with the push way configured in SPDBDCCommConfig.
 */
package kd.ebg.receipt.banks.spdb.dc.constants;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public interface SpdbDcConstants {
    String VERSION_ID = "SPDB_DC";
    String PUSH_WAY_SFTP = "SFTP";
    String PUSH_WAY_API = "API";
    MultiLangEnumBridge PUSH_WAY_SFTP_NAME = new MultiLangEnumBridge("SFTP推送或本机获取", "SpdbDcConstants_0", "ebg-receipt-banks-spdb-dc");
    MultiLangEnumBridge PUSH_WAY_API_NAME = new MultiLangEnumBridge("API",  null, null);
}
