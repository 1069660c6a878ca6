/*
 * Collects string constants for this bank version: its version ID, the two receipt query
 * transaction codes with their display-name bridges, a further FILE03 transaction code and the GBK
 * encoding.
 */
package kd.ebg.receipt.banks.pab.dc.constants;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public interface PABDCConstants {

    //银行版本号
    String BANKVERSION    = "PAB_DC";
    
    //电子回单查询交易码
    String TRANSCODE_F00101 = "F00101";
    String TRANSCODE_ELC002 = "ELC002";
    
    /**
     * Wraps the raw code as the option's display name, with null resource keys.
     */
    MultiLangEnumBridge TRANSCODE_F00101_NAME = new MultiLangEnumBridge(TRANSCODE_F00101,null,null);
    MultiLangEnumBridge TRANSCODE_ELC002_NAME = new MultiLangEnumBridge(TRANSCODE_ELC002,null,null);
    
    String TRANSCODE_FILE03 = "FILE03";
    
    /**
     * 字符编码
     */
    String ENCODING = "GBK";
    
}
