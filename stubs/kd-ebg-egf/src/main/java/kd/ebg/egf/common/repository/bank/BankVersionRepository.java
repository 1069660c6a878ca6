package kd.ebg.egf.common.repository.bank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in for EBG's bank versions, entity aqap_bank: number (the bank version id), name, bank_name, enable. */
public class BankVersionRepository {
    public static final String ENTITY = "aqap_bank";
    private static final BankVersionRepository INSTANCE = new BankVersionRepository();

    public static BankVersionRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadDynamicObjectByBankVersionID(String bankVersionID) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "*", new QFilter[]{new QFilter("number", "=", bankVersionID)});
    }
}
