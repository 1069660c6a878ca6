/*
 * Wraps the outcome of a bank receipt operation as an integer code, a message and an untyped
 * payload. The static success and fail factories take the code and message from ResultEnum, using
 * 0 for success and -1 for failure, and only success(Object) sets a payload.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankReceiptHandleResponseEB extends EBBankResponse {

    /**
     * Result codes with localized messages. The factories copy both the code and the resolved
     * description onto the response when they build it.
     */
    public enum ResultEnum {

        SUCCESS(0, new MultiLangEnumBridge("成功", "BankReceiptHandleResponseEB_0", "ebg-receipt-business")),
        FAIL(-1, new MultiLangEnumBridge("失败", "BankReceiptHandleResponseEB_1", "ebg-receipt-business"));

        private int code;

        private MultiLangEnumBridge desc;

        ResultEnum(int code, MultiLangEnumBridge desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getDesc() {
            return desc.loadKDString();
        }

        public void setDesc(MultiLangEnumBridge desc) {
            this.desc = desc;
        }
    }

    public static BankReceiptHandleResponseEB success() {
        BankReceiptHandleResponseEB bankReceiptHandleResponseEB = builder().code(ResultEnum.SUCCESS.getCode())
                .message(ResultEnum.SUCCESS.getDesc())
                .build();
        return bankReceiptHandleResponseEB;
    }

    /**
     * Same as success() but attaches a payload. Passing null gives the same result as success(),
     * because data defaults to null in the builder.
     */
    public static BankReceiptHandleResponseEB success(Object data) {
        BankReceiptHandleResponseEB bankReceiptHandleResponseEB = builder().code(ResultEnum.SUCCESS.getCode())
                .message(ResultEnum.SUCCESS.getDesc())
                .data(data)
                .build();
        return bankReceiptHandleResponseEB;
    }

    /**
     * No payload is set, so getData() on a response built here returns null.
     */
    public static BankReceiptHandleResponseEB fail() {
        BankReceiptHandleResponseEB bankReceiptHandleResponseEB = builder().code(ResultEnum.FAIL.getCode())
                .message(ResultEnum.FAIL.getDesc())
                .build();
        return bankReceiptHandleResponseEB;
    }

    private int code;

    private String message;

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The caller picks T by assignment and the cast is unchecked. A wrong type therefore only
     * shows up as a ClassCastException where the value is used, not here.
     */
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Its setters are package-private, so code outside this package builds responses through the
     * static factories. build() copies the three values onto a new instance.
     */
    public static class Builder {

        int code;

        String message;

        Object data;

        Builder code(int code) {
            this.code = code;
            return this;
        }

        Builder message(String message) {
            this.message = message;
            return this;
        }

        Builder data(Object data) {
            this.data = data;
            return this;
        }


        public BankReceiptHandleResponseEB build() {
            BankReceiptHandleResponseEB responseEB = new BankReceiptHandleResponseEB();
            responseEB.setCode(code);
            responseEB.setMessage(message);
            responseEB.setData(data);
            return responseEB;
        }
    }
}
