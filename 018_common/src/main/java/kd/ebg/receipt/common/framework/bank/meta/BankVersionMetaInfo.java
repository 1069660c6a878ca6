/*
 * Describes one bank version: its names, version ID and text, the input key names shown on the
 * page, a concurrency count and two reconciliation flags. It is built either through setters or
 * through the nested Builder, whose build copies every builder field into a new instance. Unset
 * values keep Java defaults of null, 0 and false.
 */
package kd.ebg.receipt.common.framework.bank.meta;

import java.util.List;

public class BankVersionMetaInfo {
    /**
     * 银行简称
     */
    private String bankShortName;

    /**
     * 银行全称
     */
    private String bankName;

    /**
     * 版本编码
     */
    private String bankVersionID;

    /**
     * 版本名称
     */
    private String bankVersionName;

    /**
     * 版本描述
     */
    private String description;

    /**
     * 页面上的输入key名称
     */
    private List<String> keyNames;

    /**
     * 银行版本下的并发数
     */
    private int concurrentCount;

    /**
     * 是否本产品支持对账，默认false
     */
    public boolean isSupportReconciliation;

    /**
     * 是否本产品支持单位银行账号对账单，默认false
     */
    public boolean isReconciliationOfAccNo;

    /**
     * Reads the public field directly; because the field is public, code can also change it
     * without this setter, and both routes give the same value.
     */
    public boolean isSupportReconciliation() {
        return isSupportReconciliation;
    }

    /**
     * The setter drops the is prefix, following the JavaBeans naming used for boolean properties.
     */
    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }

    public boolean isReconciliationOfAccNo() {
        return isReconciliationOfAccNo;
    }

    public void setReconciliationOfAccNo(boolean reconciliationOfAccNo) {
        isReconciliationOfAccNo = reconciliationOfAccNo;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, so changes made to the returned list also change this
     * object.
     */
    public List<String> getKeyNames() {
        return keyNames;
    }

    /**
     * Stores the caller's list as given, with no copy and no null check.
     */
    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    /**
     * Reads 0 when never set, either here or through the builder.
     */
    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    /**
     * Each call returns a fresh Builder with no values set, so builders are never shared between
     * calls.
     */
    public static BankVersionMetaInfo.Builder builder() {
        return new Builder();
    }

    /**
     * Fields are package-private and start as null, 0 or false; each setter-style method returns
     * the same builder so calls can be chained.
     */
    public static class Builder {
        String bankShortName;
        String bankName;
        String bankVersionID;
        String bankVersionName;
        String description;
        List<String> keyNames;
        int concurrentCount;
        boolean isSupportReconciliation;
        boolean isReconciliationOfAccNo;
        public Builder bankShortName(String bankShortName) {
            this.bankShortName = bankShortName;
            return this;
        }
        public Builder bankName(String bankName) {
            this.bankName = bankName;
            return this;
        }
        public Builder bankVersionID(String bankVersionID) {
            this.bankVersionID = bankVersionID;
            return this;
        }
        public Builder bankVersionName(String bankVersionName) {
            this.bankVersionName = bankVersionName;
            return this;
        }
        public Builder description(String description) {
            this.description = description;
            return this;
        }
        public Builder keyNames(List<String> keyNames) {
            this.keyNames = keyNames;
            return this;
        }
        /**
         * Named like the getter but takes an argument; it only records the flag on the builder
         * until build is called.
         */
        public Builder isSupportReconciliation(boolean isSupportReconciliation) {
            this.isSupportReconciliation = isSupportReconciliation;
            return this;
        }
        public Builder isReconciliationOfAccNo(boolean isReconciliationOfAccNo) {
            this.isReconciliationOfAccNo = isReconciliationOfAccNo;
            return this;
        }
        public Builder concurrentCount(int concurrentCount) {
            this.concurrentCount = concurrentCount;
            return this;
        }

        /**
         * Copies every builder field into a new instance through its setters; for example,
         * builder().bankVersionID("V1").concurrentCount(5).build() gives ID V1, count 5, null
         * names and false flags. Calling build twice gives two objects that share the same
         * keyNames list.
         */
        public BankVersionMetaInfo build() {
            BankVersionMetaInfo bankVersionMetaInfo = new BankVersionMetaInfo();
            bankVersionMetaInfo.setBankName(bankName);
            bankVersionMetaInfo.setBankShortName(bankShortName);
            bankVersionMetaInfo.setBankVersionID(bankVersionID);
            bankVersionMetaInfo.setConcurrentCount(concurrentCount);
            bankVersionMetaInfo.setBankVersionName(bankVersionName);
            bankVersionMetaInfo.setDescription(description);
            bankVersionMetaInfo.setKeyNames(keyNames);
            bankVersionMetaInfo.setSupportReconciliation(isSupportReconciliation);
            bankVersionMetaInfo.setReconciliationOfAccNo(isReconciliationOfAccNo);
            return bankVersionMetaInfo;
        }
    }

}
