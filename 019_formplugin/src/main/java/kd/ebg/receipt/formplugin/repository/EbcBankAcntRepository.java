/*
 * Reads bank account records of the aqap_bank_acnt entity through the platform's query and load
 * helpers, filtering by id, account number, bank login number or bank version group. Lookups by id
 * or number return one record or a single field, while the two select methods return the enabled
 * accounts of a version or login that match the receipt flag.
 */
package kd.ebg.receipt.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class EbcBankAcntRepository {
    private static final String ENTITY_NAME = "aqap_bank_acnt";

    /**
     * Returns the number of the account's group, which serves here as the bank version; the id
     * must match a row, since get(0) on an empty result throws.
     */
    public String getBankVersionByAcntID(Long bankAcntid) {
        String selectField = "group.number";
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, selectField,
                new QFilter[] {new QFilter("id", "=", bankAcntid)});

        String bankVersioin = (String) datas.get(0).get(selectField);

        return bankVersioin;
    }

    /**
     * True when any account references a bank login with this number.
     */
    public boolean exitsAcntByBankLogin(String bankLogin) {
        return QueryServiceHelper.exists(ENTITY_NAME,
                new QFilter[] {new QFilter("bank_login.number", "=", bankLogin)});
    }

    public DynamicObject getAcntByID(Long ID) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "number, currency.number, group.bank_name",
                new QFilter[] {new QFilter("id", "=", ID)});
    }

    public DynamicObject getAcntByAccno(String accno) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "number, group, bank_login, status, enable, custom_id, has_receipt",
                new QFilter[] {new QFilter("number", "=", accno)});
    }

    /**
     * has_receipt and enable are compared as the strings "1" and "0", so hasReceipt true matches
     * "1"; disabled accounts are never returned, and the same rule holds for the login-based
     * select below.
     */
    public DynamicObject[] selectByBankVersionAndHasReceipt(String bankVersion, boolean hasReceipt) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login",
                new QFilter[] {new QFilter("group.number", "=", bankVersion),
                        new QFilter("has_receipt", "=", hasReceipt ? "1" : "0"),
                        new QFilter("enable", "=", "1")});

        return dynamicObjects;
    }

    public DynamicObject[] selectByBankLoginAndHasReceipt(String bankLogin, boolean hasReceipt) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login",
                new QFilter[] {new QFilter("bank_login.number", "=", bankLogin),
                        new QFilter("has_receipt", "=", hasReceipt ? "1" : "0"),
                        new QFilter("enable", "=", "1")});

        return dynamicObjects;
    }
}
