package kd.ebg.egf.common.framework.service.acnt;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

/** Stand-in for EBG's account service: the tenant's enabled accounts, over {@link BankAcntRepository}. */
public class BankAcntService {
    private static final BankAcntService INSTANCE = new BankAcntService();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    private static String tenant() {
        return RequestContext.get().getTenantId();
    }

    private static List<BankAcnt> find(String expression, Object... params) {
        return BankAcntRepository.getInstance().find(QFilter.of(expression + " and enable=?", append(params, "1")));
    }

    private static Object[] append(Object[] params, Object last) {
        Object[] all = java.util.Arrays.copyOf(params, params.length + 1);
        all[params.length] = last;
        return all;
    }

    public List<BankAcnt> findByBankVersionIdAndBankLoginIdAndHasReceipt(String bankVersionId, String bankLoginId, boolean hasReceipt) {
        return find("custom_id=? and group.number=? and bank_login.number=? and has_receipt=?",
                tenant(), bankVersionId, bankLoginId, hasReceipt ? "1" : "0");
    }

    public List<BankAcnt> findByBankVersionIdAndBankLoginIdAndHasReconciliation(String bankVersionId, String bankLoginId, boolean hasReconciliation) {
        return find("custom_id=? and group.number=? and bank_login.number=? and has_reconciliation=?",
                tenant(), bankVersionId, bankLoginId, hasReconciliation ? "1" : "0");
    }

    public List<BankAcnt> selectByCustomIdAndBankVersion(String customId, String bankVersionId) {
        return find("custom_id=? and group.number=?", customId, bankVersionId);
    }

    public int selectReceiptAcntCountByCustomIdAndBankVersion(String customId, String bankVersionId) {
        return find("custom_id=? and group.number=? and has_receipt=?", customId, bankVersionId, "1").size();
    }

    public List<BankAcnt> selectReconciliationByCustomIdAndBankVersion(String customId, String bankVersionId) {
        return find("custom_id=? and group.number=? and has_reconciliation=?", customId, bankVersionId, "1");
    }

    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customId) {
        List<BankAcnt> list = find("custom_id=? and number=?", customId, accNo);
        return list.isEmpty() ? null : list.get(0);
    }
}
