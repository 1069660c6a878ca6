/*
 * Carries the result of one parsed bank reply: code and message text, a transaction success flag,
 * a payment success flag, an unknown-status flag and a bank message.
 * CommonParser.getBankPreResponse creates and fills it. The flags start as not successful, not
 * paid and unknown, so any flag the parser leaves untouched keeps that starting value.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message;

import java.io.Serializable;

public class CCBHCBankResponse implements Serializable, Cloneable {

    private static final long serialVersionUID = 5307130881124890360L;
    /**
     * Both start as empty strings, so their getters return non-null text until a setter stores
     * something else.
     */
    private String responseCode = "";
    private String responseMessage = "";
    /**
     * 是否成功该笔交易为success，成功为true 失败为false
     */
    private boolean isSuccess = false;
    /**
     * 具体单据是否支付成功信息，成功isPaySuccess=true,失败isPaySuccess=false，不确定isUnkown=true
     */
    private boolean isPaySuccess = false;
    /**
     * 具体单据的支付状态是否未知
     */
    private boolean isUnkown = true;
    /**
     * 银行错误信息，支付为不确定银行返回银行信息
     */
    private String bankMsg;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean isUnkown() {
        return isUnkown;
    }

    public void setUnkown(boolean unkown) {
        isUnkown = unkown;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        isPaySuccess = paySuccess;
    }



    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
