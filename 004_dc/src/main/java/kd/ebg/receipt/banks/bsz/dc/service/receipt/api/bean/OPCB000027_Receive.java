/*
 * Maps a response whose only field, DOWNLOAD_FILE, is kept as text. A missing key leaves it null.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPCB000027_Receive  {
    @JSONField(name="DOWNLOAD_FILE")
    String DOWNLOAD_FILE;

    public String getDOWNLOAD_FILE() {
        return DOWNLOAD_FILE;
    }

    public void setDOWNLOAD_FILE(String DOWNLOAD_FILE) {
        this.DOWNLOAD_FILE = DOWNLOAD_FILE;
    }
}
