package kd.ebg.egf.common.repository.bank.login;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;

/**
 * Stand-in for EBG's bank logins (front machines), entity aqap_bank_login: number (the bank login id, such as
 * BCS_CMP-1), name, group (the bank version, aqap_bank), enable and custom_id.
 */
public class BankLoginRepository {
    public static final String ENTITY = "aqap_bank_login";
    private static final BankLoginRepository INSTANCE = new BankLoginRepository();

    public static BankLoginRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject findDynamicByIdAndCustomId(BankLoginKey key) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "*",
                new QFilter[]{QFilter.of("number=? and custom_id=?", key.getBankLoginId(), key.getCustomId())});
    }

    public DynamicObject findEnableBankLogin(BankLoginKey key) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "*",
                new QFilter[]{QFilter.of("number=? and custom_id=? and enable=?", key.getBankLoginId(), key.getCustomId(), "1")});
    }
}
