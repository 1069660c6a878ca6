package kd.ebg.egf.common.repository.acnt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for EBG's bank accounts, entity aqap_bank_acnt: number (the account number), name, currency,
 * group (the bank version, aqap_bank), bank_login (aqap_bank_login), has_receipt, has_reconciliation, enable,
 * custom_id and the bank's address fields.
 */
public class BankAcntRepository {
    public static final String ENTITY = "aqap_bank_acnt";
    private static final BankAcntRepository INSTANCE = new BankAcntRepository();

    public static BankAcntRepository getInstance() {
        return INSTANCE;
    }

    public List<BankAcnt> find(QFilter... filters) {
        List<BankAcnt> list = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "*", filters)) {
            list.add(toBankAcnt(row));
        }
        return list;
    }

    public List<BankAcnt> findByCustomIDAndBankVersionIdAndHasReceipt(String customId, String bankVersionId, boolean hasReceipt) {
        return find(QFilter.of("custom_id=? and group.number=? and has_receipt=? and enable=?",
                customId, bankVersionId, hasReceipt ? "1" : "0", "1"));
    }

    public DynamicObject findById(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "*", new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject findDataByAccNoAndCustomId(String accNo, String customId) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "*", new QFilter[]{QFilter.of("number=? and custom_id=?", accNo, customId)});
    }

    public static BankAcnt toBankAcnt(DynamicObject row) {
        BankAcnt acnt = new BankAcnt();
        acnt.setId(row.getLong("id"));
        acnt.setAccNo(row.getString("number"));
        acnt.setAccName(row.getString("name"));
        acnt.setCurrency(row.getString("currency"));
        acnt.setBankName(row.getString("bank_name"));
        acnt.setBankAddress(row.getString("bank_address"));
        acnt.setAreaCode(row.getString("area_code"));
        acnt.setAccDept(row.getString("acc_dept"));
        acnt.setCountry(row.getString("country"));
        acnt.setProvince(row.getString("province"));
        acnt.setCity(row.getString("city"));
        acnt.setSwiftCode(row.getString("swift_code"));
        acnt.setBankVersionId(row.getString("group.number"));
        acnt.setBankShortName(row.getString("group.bank_short_name"));
        acnt.setBankLoginId(row.getString("bank_login.number"));
        acnt.setHasReceipt(row.getBoolean("has_receipt"));
        acnt.setHasReconciliation(row.getBoolean("has_reconciliation"));
        return acnt;
    }
}
