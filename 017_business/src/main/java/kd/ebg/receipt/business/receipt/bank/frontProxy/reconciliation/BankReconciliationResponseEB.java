/*
 * Result object for reconciliation calls through the bank front proxy, shaped like
 * BankReceiptResponseEB but with its own resource keys: an int code, a message and an untyped
 * payload. Callers normally use the success and fail factories, which set code and text from
 * ResultEnum via the Builder; a success may carry data, and a failure may carry a custom message
 * in place of the localized one.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankReconciliationResponseEB extends EBBankResponse {

    /**
     * 0 on success and -1 on failure when made by the factories; the setter allows any value.
     */
    private int code;

    private String message;

    private Object data;

    public static BankReconciliationResponseEB success() {
        BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder()
                .code(BankReconciliationResponseEB.ResultEnum.SUCCESS.getCode())
                .message(BankReconciliationResponseEB.ResultEnum.SUCCESS.getDesc()).build();
        return bankReceiptResponseEB;
    }

    /**
     * Same as success() but also attaches data, which may be null.
     */
    public static BankReconciliationResponseEB success(Object data) {
        BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder()
                .code(BankReconciliationResponseEB.ResultEnum.SUCCESS.getCode())
                .message(BankReconciliationResponseEB.ResultEnum.SUCCESS.getDesc())
                .data(data).build();
        return bankReceiptResponseEB;
    }

    /**
     * Sets code -1 and the localized failure text, with no data.
     */
    public static BankReconciliationResponseEB fail() {
        BankReconciliationResponseEB bankReceiptResponseEB = BankReconciliationResponseEB.builder()
                .code(BankReconciliationResponseEB.ResultEnum.FAIL.getCode())
                .message(BankReconciliationResponseEB.ResultEnum.FAIL.getDesc()).build();
        return bankReceiptResponseEB;
    }

    public static BankReconciliationResponseEB fail(String message) {
        BankReconciliationResponseEB bankReceiptResponseEB = builder()
                .code(BankReconciliationResponseEB.ResultEnum.FAIL.getCode())
                .message(message).build();
        return bankReceiptResponseEB;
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
     * Codes 0 and -1 are read by the factories at each call.
     */
    public enum ResultEnum {

        SUCCESS(0, new MultiLangEnumBridge("成功", "BankReconciliationResponseEB_0", "ebg-receipt-business")),
        FAIL(-1, new MultiLangEnumBridge("失败", "BankReconciliationResponseEB_1", "ebg-receipt-business"));

        private int code;
        private MultiLangEnumBridge desc;

        ResultEnum(int code, MultiLangEnumBridge desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        /**
         * The constant is one shared instance, so a new code here affects all later factory calls
         * in the JVM.
         */
        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Text is fetched through loadKDString each time it is read.
         */
        public String getDesc() {
            return desc.loadKDString();
        }

        public void setDesc(MultiLangEnumBridge desc) {
            this.desc = desc;
        }
    }


    public static BankReconciliationResponseEB.Builder builder() {
        return new BankReconciliationResponseEB.Builder();
    }

    /**
     * The code, message and data setters are package-private, leaving outside callers with the
     * factories.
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

        /**
         * An unset code stays 0, the same value as SUCCESS, and unset message and data stay null.
         */
        public BankReconciliationResponseEB build() {
            BankReconciliationResponseEB responseEB = new BankReconciliationResponseEB();
            responseEB.setCode(this.code);
            responseEB.setMessage(this.message);
            responseEB.setData(this.data);
            return responseEB;
        }

    }

}
