/*
 * Carries the parameters for one bank receipt operation: a transaction date, an account number, a
 * task id and status, bank version and login ids, and an operation type string. Callers either
 * fill it through the setters or chain the nested Builder and call build(), which copies each
 * collected value onto a new request. TypeEnum lists four operation kinds with localized
 * descriptions, but the type field itself is a plain String, and this class does not convert
 * between the two.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankReceiptHandleRequest extends BankRequest {

    /**
     * Operation kinds for a receipt request, each paired with a multi-language description keyed
     * under the ebg-receipt-business resource group.
     */
    public enum TypeEnum {
        DOWNLOAD(new MultiLangEnumBridge("下载", "BankReceiptHandleRequest_0", "ebg-receipt-business")),
        IS_SUPPORT_TOADY(new MultiLangEnumBridge("判断是否支持当日回单", "BankReceiptHandleRequest_1", "ebg-receipt-business")),
        IS_SUPPORT_PUSH_ALL(new MultiLangEnumBridge("判断是否支持批量推送回单", "BankReceiptHandleRequest_2", "ebg-receipt-business")),
        FETCH(new MultiLangEnumBridge("获取回单列表", "BankReceiptHandleRequest_3", "ebg-receipt-business"));

        private MultiLangEnumBridge desc;

        TypeEnum(MultiLangEnumBridge desc) {
            this.desc = desc;
        }

        /**
         * Resolves the description through the bridge on every call, so the text comes from
         * whatever loadKDString returns at that moment rather than being fixed when the enum
         * loads.
         */
        public String getDesc() {
            return desc.loadKDString();
        }

        public void setDesc(MultiLangEnumBridge desc) {
            this.desc = desc;
        }
    }

    private LocalDate transDate;

    private String accNo;

    /**
     * Boxed, so a request built with the setters keeps a null id until one is set.
     */
    private Long taskId;

    private Integer taskStatus;

    private String bankVersionId;

    private String bankLoginId;

    private String type;

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds values until build(). Fields left unset reach the request as null, and each build()
     * call creates a new request from the builder's current values, so one builder can produce
     * several requests.
     */
    public static class Builder {
        String bankLoginId;

        String bankVersionId;

        String type;

        LocalDate transDate;

        String accNo;

        Long taskId;

        Integer taskStatus;

        public Builder bankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
            return this;
        }

        public Builder bankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        /**
         * Takes a primitive long that is autoboxed into the Long field, so null cannot be passed
         * here. To keep the id null, leave this call out.
         */
        public Builder taskId(long taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder taskStatus(Integer taskStatus) {
            this.taskStatus = taskStatus;
            return this;
        }

        public Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }

        public BankReceiptHandleRequest build() {
            BankReceiptHandleRequest request = new BankReceiptHandleRequest();
            request.setBankLoginId(bankLoginId);
            request.setBankVersionId(bankVersionId);
            request.setType(type);
            request.setAccNo(accNo);
            request.setTaskId(taskId);
            request.setTaskStatus(taskStatus);
            request.setTransDate(transDate);
            return request;
        }
    }

}
