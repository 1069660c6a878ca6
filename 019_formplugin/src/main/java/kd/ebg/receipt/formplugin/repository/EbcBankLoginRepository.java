/*
 * Queries bank login records of the aqap_bank_login entity: existence checks by login number or by
 * bank version group, and a lookup that derives a bank version from a login's number.
 */
package kd.ebg.receipt.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class EbcBankLoginRepository {

    private static final String ENTITY_NAME = "aqap_bank_login";

    public String getBankVersionByBankLoginID(Long bankLoginID) {
        String bankLoginKey = "number";
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, bankLoginKey,
                new QFilter[] {new QFilter("id", "=", bankLoginID)});

        String bankLogin = (String) datas.get(0).get(bankLoginKey);
        // The version is everything before the last hyphen, e.g. number "BANKX-01" gives "BANKX";
        // a number without a hyphen gives index -1 and substring throws.
        int index = bankLogin.lastIndexOf("-");

        return bankLogin.substring(0, index);
    }

    public boolean exitsBankLoginByBankVersion(String bankVersion) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[] {new QFilter("group.number", "=", bankVersion)});
    }

    public boolean exitsBankLogin(String bankLoginID) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[] {new QFilter("number", "=", bankLoginID)});
    }
}
