/*
 * Maps a parsed response holding a list of receipt items under RECEIPT_ARRAY and a row count under
 * TOTAL_ROW_COUNT. Here the JSONField names sit on the fields rather than on the getters.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class OPCB000016_Receive {
    @JSONField(name = "RECEIPT_ARRAY")
    List<OPCB000016_ReceiveItem> RECEIPT_ARRAY;
    /**
     * The count is kept as text, so a caller must parse it before comparing it with a list size or
     * page number.
     */
    @JSONField(name = "TOTAL_ROW_COUNT")
    String TOTAL_ROW_COUNT;
    public List<OPCB000016_ReceiveItem> getRECEIPT_ARRAY() {
        return RECEIPT_ARRAY;
    }

    public void setRECEIPT_ARRAY(List<OPCB000016_ReceiveItem> RECEIPT_ARRAY) {
        this.RECEIPT_ARRAY = RECEIPT_ARRAY;
    }

    public String getTOTAL_ROW_COUNT() {
        return TOTAL_ROW_COUNT;
    }

    public void setTOTAL_ROW_COUNT(String tOTAL_ROW_COUNT) {
        TOTAL_ROW_COUNT = tOTAL_ROW_COUNT;
    }
}
