/*
 * A result envelope for a reconciliation handling call, holding an integer code, a message string
 * and an arbitrary data payload on top of EBBankResponse. The static success(), success(data) and
 * fail() factories take the code and message from ResultEnum and assemble the instance through the
 * Builder. The Builder's setter methods are package-private, so code outside this package can only
 * get instances through the factories, the public build() on a Builder obtained from builder(), or
 * the public setters.
 */
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankReconciliationHandleResponseEB extends EBBankResponse {

    private int code;

    private String message;

    private Object data;

    /**
     * The message is the text getDesc returns at the moment of this call, stored as a plain
     * String, so it does not change if the localized text changes later.
     */
    public static BankReconciliationHandleResponseEB success() {
        BankReconciliationHandleResponseEB bankReceiptHandleResponseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.SUCCESS.getCode())
                .message(ResultEnum.SUCCESS.getDesc())
                .build();
        return bankReceiptHandleResponseEB;
    }

    /**
     * Same as success() but also stores data, which may be null; in that case the result matches
     * success().
     */
    public static BankReconciliationHandleResponseEB success(Object data) {
        BankReconciliationHandleResponseEB bankReceiptHandleResponseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.SUCCESS.getCode())
                .message(ResultEnum.SUCCESS.getDesc())
                .data(data)
                .build();
        return bankReceiptHandleResponseEB;
    }

    public static BankReconciliationHandleResponseEB fail() {
        BankReconciliationHandleResponseEB bankReceiptHandleResponseEB = BankReconciliationHandleResponseEB.builder().code(ResultEnum.FAIL.getCode())
                .message(ResultEnum.FAIL.getDesc())
                .build();
        return bankReceiptHandleResponseEB;
    }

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * SUCCESS carries code 0 and FAIL carries -1; setCode and setDesc change the shared constant
     * for every later caller.
     */
    public enum ResultEnum {
        SUCCESS(0, new MultiLangEnumBridge("成功","BankReconciliationHandleResponseEB_0","ebg-receipt-business")),
        FAIL(-1, new MultiLangEnumBridge("失败","BankReconciliationHandleResponseEB_1","ebg-receipt-business"));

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
            return this.desc.loadKDString();
        }

        public void setDesc(MultiLangEnumBridge desc) {
            this.desc = desc;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A code that is never set stays at the int default of 0, which equals SUCCESS's code, so a
     * response built without code() reads as success.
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

        public BankReconciliationHandleResponseEB build() {
            BankReconciliationHandleResponseEB responseEB = new BankReconciliationHandleResponseEB();
            responseEB.setCode(code);
            responseEB.setMessage(message);
            responseEB.setData(data);
            return responseEB;
        }
    }

}
