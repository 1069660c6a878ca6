/*
 * Shared constants for the HBB_DC receipt version: its id, localized display name, file-name
 * separator and GBK encoding.
 */
package kd.ebg.receipt.banks.hbb.dc.constant;

import kd.bos.dataentity.resource.ResManager;

public interface HbbDcContants {
    String VERSION_ID = "HBB_DC";
    String VERSION_NAME = ResManager.loadKDString("河北银行直连版",
        "HbbDcContants_0", "ebg-receipt-banks-hbb-dc");
    String RECEIPTSEPERATOR = "_";
    String ENCODING = "GBK";
}
