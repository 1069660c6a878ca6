/*
 * Holds the CEB_DC version id, the separator used in renamed receipt names, and the PDF and OFD
 * receipt file type codes with their display bridges.
 */
package kd.ebg.receipt.banks.ceb.dc.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public interface CebDcConstants {

    String VERSION_ID = "CEB_DC";
    String RECEIPTSEPERATOR = "_";
    String PDF = "PDF";
    String OFD = "OFD";
    MultiLangEnumBridge PDF_NAME = new MultiLangEnumBridge(PDF, null, null);
    MultiLangEnumBridge OFD_NAME = new MultiLangEnumBridge(OFD, null, null);
}
