/*
 * Generic response envelope with a status code, a message and a payload; a new instance starts as
 * a failure with an empty message and no data until a caller sets them.
 */
package kd.ebg.receipt.business.receipt.query;

import kd.bos.dataentity.resource.ResManager;

public class Result<T> {
    /**
     * Defaulting to the failure code means a reader such as isLastPage treats an unset code as
     * failure.
     */
    private String code = CODE_FAILED;
    private String msg = "";
    private T data = null;
    public static final String CODE_SUCCESS = "success";
    public static final String CODE_FAILED = "fail";
    public static final String AUTH_INVALID = "authInvalid";
    /**
     * Both messages are loaded once through ResManager when the class initialises, not on each
     * use.
     */
    public static final String MSG_SUCCESS = getMSG_SUCCESS();
    public static final String MSG_FAIL = getMSG_FAIL();

    private static String getMSG_SUCCESS() {
        return ResManager.loadKDString("操作成功", "Result_0", "ebg-receipt-business", new Object[0]);
    }

    private static String getMSG_FAIL() {
        return ResManager.loadKDString("操作失败", "Result_1", "ebg-receipt-business", new Object[0]);
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
