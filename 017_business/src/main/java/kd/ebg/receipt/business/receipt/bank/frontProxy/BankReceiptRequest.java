/*
 * Request object handed to the bank front proxy to fetch receipts for one account on one
 * transaction date, with a raw request string and a free-form parameter map for bank-specific
 * extras. It extends BankRequest, and its nested Builder sets only the four fields declared here,
 * copying them through the setters in build().
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankReceiptRequest extends BankRequest {


    private LocalDate transDate;
    private String accNo;
    /**
     * Starts as an empty map sized for about eight entries, so an instance made with new can take
     * parameters at once; build() replaces it with the builder's map, which is null unless
     * paramsMap(...) was called.
     */
    private Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);


    private String requestStr;

    public String getRequestStr() {
        return requestStr;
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
     * Returns the stored map itself, so entries a caller adds change this request.
     */
    public Map<String, Object> getParamsMap() {
        return this.paramsMap;
    }

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }
    public static BankReceiptRequest.Builder builder() {
        return new BankReceiptRequest.Builder();
    }
    public static class Builder {
        LocalDate transDate;
        String accNo;
        Map<String, Object> paramsMap;
        String requestStr;

        public BankReceiptRequest.Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }

        public BankReceiptRequest.Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }
        public BankReceiptRequest.Builder requestStr(String requestStr) {
            this.requestStr = requestStr;
            return this;
        }

        public BankReceiptRequest.Builder paramsMap(Map<String, Object> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        /**
         * Inherited BankRequest fields keep whatever the no-argument constructor gives them.
         */
        public BankReceiptRequest build(){
            BankReceiptRequest bankReceiptRequest = new BankReceiptRequest();
            bankReceiptRequest.setAccNo(this.accNo);
            bankReceiptRequest.setParamsMap(this.paramsMap);
            bankReceiptRequest.setTransDate(this.transDate);
            bankReceiptRequest.setRequestStr(this.requestStr);
            return bankReceiptRequest;
        }

    }
}
