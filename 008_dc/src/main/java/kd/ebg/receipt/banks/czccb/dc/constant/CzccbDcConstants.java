/*
 * Holds the constants shared by this bank version: the version ID used for registration, config
 * lookup and storage paths, the display name, the file-name and data separators, and the GBK
 * charset.
 */
package kd.ebg.receipt.banks.czccb.dc.constant;

import kd.bos.dataentity.resource.ResManager;

public interface CzccbDcConstants{
    String VERSION_ID = "CZCCB_DC";
    String VERSION_NAME = ResManager.loadKDString("沧州银行直连版", "CzccbDcConstants_0", "ebg-receipt-banks-czccb-dc", new Object[0]);
    // 回单的文件名称,使用的是此分割符
    String RECEIPTSEPERATOR = "_";
    //接口数据中的分隔符
    String SEPARATOR = "|";

    String ENCODING = "GBK";
}
