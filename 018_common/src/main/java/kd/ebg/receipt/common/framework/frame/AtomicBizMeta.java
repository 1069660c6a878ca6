/*
 * Mutable metadata record that ties a bank service interface class to a business name, a
 * sub-business name and a description. It is filled either through its setters or through the
 * fluent Builder. Implementations of AtomicBizMetaCollector return lists of these records.
 */
package kd.ebg.receipt.common.framework.frame;

import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public class AtomicBizMeta {
    private Class<? extends IBankServiceDesc> bizInterface;
    private String bizName;
    private String subBizName;
    private String bizDesc;

    public Class<? extends IBankServiceDesc> getBizInterface() {
        return bizInterface;
    }

    public void setBizInterface(Class<? extends IBankServiceDesc> bizInterface) {
        this.bizInterface = bizInterface;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public void setSubBizName(String subBizName) {
        this.subBizName = subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each builder method stores its value and returns the same builder, so calls chain, and
     * fields never set stay null. build copies the current four values into a fresh AtomicBizMeta.
     * One builder can therefore produce several records, and later builder changes do not affect
     * records already built.
     */
    public static class Builder {

        Class<? extends IBankServiceDesc> bizInterface;
        String bizName;
        String subBizName;
        String bizDesc;

        public Builder bizInterface(Class<? extends IBankServiceDesc> bizInterface) {
            this.bizInterface = bizInterface;
            return this;
        }

        public Builder bizName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            this.subBizName = subBizName;
            return this;
        }

        public Builder bizDesc(String bizDesc) {
            this.bizDesc = bizDesc;
            return this;
        }

        public AtomicBizMeta build() {
            AtomicBizMeta atomicBizMeta = new AtomicBizMeta();
            atomicBizMeta.setBizInterface(bizInterface);
            atomicBizMeta.setBizDesc(bizDesc);
            atomicBizMeta.setBizName(bizName);
            atomicBizMeta.setSubBizName(subBizName);
            return atomicBizMeta;
        }
    }
}
