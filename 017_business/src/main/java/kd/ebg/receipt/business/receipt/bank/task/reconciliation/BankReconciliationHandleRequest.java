/*
 * A request object that carries the inputs for one reconciliation-statement call to a bank: trade
 * date, account number, task id and status, bank version and login ids, an operation type string,
 * a list of detail rows and a task info object. It extends BankRequest, so it can be handed
 * wherever that base type is expected. Callers fill it either through the plain setters or through
 * the nested Builder, whose build() copies each collected value into a new instance. TypeEnum
 * lists the operation kinds with localized descriptions, but the type field is a plain String and
 * nothing here ties the two together.
 */
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

public class BankReconciliationHandleRequest extends BankRequest {

    private LocalDate transDate;

    private String accNo;

    private Long taskId;

    private Integer taskStatus;

    private String bankVersionId;

    private String bankLoginId;

    private String type;

    /**
     * Starts as an empty list with initial capacity 16, so getDetails is non-null unless
     * setDetails(null) is called.
     */
    private List<ReconciliationDetail> details = new ArrayList<>(16);

    /**
     * Defaults to a fresh ReconciliationInfo so getTask is non-null until replaced.
     */
    private ReconciliationInfo task = new ReconciliationInfo();

    /**
     * getDesc calls loadKDString on every call rather than caching the text; setDesc replaces the
     * description on the single shared constant, which every user of that constant then sees.
     */
    public enum TypeEnum {
        DOWNLOAD(new MultiLangEnumBridge("下载","BankReconciliationHandleRequest_0","ebg-receipt-business")),
        IS_SUPPORT_TOADY(new MultiLangEnumBridge("判断是否支持当日回单","BankReconciliationHandleRequest_1","ebg-receipt-business")),
        IS_SUPPORT_PUSH_ALL(new MultiLangEnumBridge("判断是否支持批量推送回单","BankReconciliationHandleRequest_2","ebg-receipt-business")),
        FETCH(new MultiLangEnumBridge("获取回单列表","BankReconciliationHandleRequest_3","ebg-receipt-business"));

        private MultiLangEnumBridge desc;

        TypeEnum(MultiLangEnumBridge desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return this.desc.loadKDString();
        }

        public void setDesc(MultiLangEnumBridge desc) {
            this.desc = desc;
        }
    }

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

    public List<ReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReconciliationDetail> details) {
        this.details = details;
    }

    public ReconciliationInfo getTask() {
        return task;
    }

    public void setTask(ReconciliationInfo task) {
        this.task = task;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The Builder's details and task start with the same non-null defaults as the outer class, so
     * a request built without calling details() or task() still gets an empty list and an empty
     * ReconciliationInfo.
     */
    public static class Builder {
        String bankLoginId;
        String bankVersionId;
        String type;
        LocalDate transDate;
        String accNo;
        Long taskId;
        Integer taskStatus;
        private List<ReconciliationDetail> details = new ArrayList<>(16);

        private ReconciliationInfo task = new ReconciliationInfo();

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
         * Takes a primitive long that is autoboxed into the Long field, so this method cannot pass
         * null; taskId stays null only if the method is never called.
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

        public Builder details(List<ReconciliationDetail> details) {
            this.details = details;
            return this;
        }

        public Builder task(ReconciliationInfo task) {
            this.task = task;
            return this;
        }

        /**
         * The details list and task object are passed by reference, so two requests built from one
         * Builder share the same list and ReconciliationInfo, and changes through one request show
         * in the other.
         */
        public BankReconciliationHandleRequest build() {
            BankReconciliationHandleRequest request = new BankReconciliationHandleRequest();
            request.setBankLoginId(this.bankLoginId);
            request.setBankVersionId(this.bankVersionId);
            request.setType(this.type);
            request.setAccNo(this.accNo);
            request.setTaskId(this.taskId);
            request.setTaskStatus(this.taskStatus);
            request.setTransDate(this.transDate);
            request.setDetails(this.details);
            request.setTask(this.task);
            return request;
        }


    }

}
