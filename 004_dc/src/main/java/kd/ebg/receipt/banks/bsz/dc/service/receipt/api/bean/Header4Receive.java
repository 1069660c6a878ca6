/*
 * Holds the header of a bank response, the return code and return message, which fastjson fills
 * from the JSON keys RET_CODE and RET_MSG.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 响应报文头
 */
public class Header4Receive {
    /**
     * Package-private fields with the same upper-case names as the JSON keys; the getters'
     * annotations fix the key names used in JSON.
     */
    String RET_CODE;
    String RET_MSG;

    @JSONField(name = "RET_CODE")
    public String getRET_CODE() {
        return RET_CODE;
    }

    public void setRET_CODE(String RET_CODE) {
        this.RET_CODE = RET_CODE;
    }

    @JSONField(name = "RET_MSG")
    public String getRET_MSG() {
        return RET_MSG;
    }

    public void setRET_MSG(String RET_MSG) {
        this.RET_MSG = RET_MSG;
    }
}
