/*
 * Carries a reconciliation query to the bank front proxy: the account, the transaction date, a raw
 * request string and an open parameter map for extra bank-specific values. It is built either with
 * new plus setters or through the nested Builder, whose build() passes each of the four values to
 * the matching setter; fields inherited from BankRequest are not touched by the builder.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankReconciliationRequest extends BankRequest {


    private LocalDate transDate;
    private String accNo;
    /**
     * An instance made with new gets an empty map with room for about eight entries; one made by
     * build() holds whatever the builder had, null if paramsMap(...) was never called.
     */
    private Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);


    private String requestStr;

    public String getRequestStr() {
        return this.requestStr;
    }

    public void setRequestStr(String requestStr) {
        this.requestStr = requestStr;
    }

    public LocalDate getTransDate() {
        return this.transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getAccNo() {
        return this.accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    /**
     * Hands back the live map, not a copy, so additions by a caller show up in this request.
     */
    public Map<String, Object> getParamsMap() {
        return this.paramsMap;
    }

    /**
     * Stores the given reference, null included.
     */
    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public static BankReconciliationRequest.Builder builder() {
        return new BankReconciliationRequest.Builder();
    }

    public static class Builder {
        LocalDate transDate;
        String accNo;
        Map<String, Object> paramsMap;
        String requestStr;

        public BankReconciliationRequest.Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }

        public BankReconciliationRequest.Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        public BankReconciliationRequest.Builder requestStr(String requestStr) {
            this.requestStr = requestStr;
            return this;
        }

        public BankReconciliationRequest.Builder paramsMap(Map<String, Object> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        public BankReconciliationRequest build() {
            BankReconciliationRequest bankReceiptRequest = new BankReconciliationRequest();
            bankReceiptRequest.setAccNo(this.accNo);
            bankReceiptRequest.setParamsMap(this.paramsMap);
            bankReceiptRequest.setTransDate(this.transDate);
            bankReceiptRequest.setRequestStr(this.requestStr);
            return bankReceiptRequest;
        }

    }
}
