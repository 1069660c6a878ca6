/*
 * Resolves the account number for balance reconciliation: a non-empty given number is returned
 * unchanged; otherwise the first matching account from BankAcntService is used. Bank code
 * "BC-0025" is looked up as bank version "BOC_NET", and an empty lookup makes Preconditions throw
 * IllegalArgumentException with a localized message.
 */
package kd.ebg.receipt.common.utils.reconciliation;

import com.google.common.base.Preconditions;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BalanceReconciliationUtils {
    /**
     * Accounts are filtered by the current EBContext custom ID; bankCode must be non-null whenever
     * nullAccNo is empty.
     */
    public static String getAccNoByBankCodeAndNull(String bankCode,String nullAccNo) {
        if (StringUtils.isNotEmpty(nullAccNo)) {
            return nullAccNo;
        }
        String  bankVersion = bankCode;
        if (bankCode.equalsIgnoreCase("BC-0025")){
            bankVersion = "BOC_NET";
        }
        List<BankAcnt> bankAcnts = BankAcntService.getInstance().selectReconciliationByCustomIdAndBankVersion(EBContext.getContext().getCustomID(), bankVersion);
        Preconditions.checkArgument(!bankAcnts.isEmpty(), ResManager.loadKDString("该银行没有银行账号。请先添加银行账号", "BalanceReconciliationUtils_0", "ebg-receipt-common", new Object[0]));
        // Takes the first account in the order the service returns them.
        String accNo = bankAcnts.get(0).getAccNo();
        return accNo;
    }

    /**
     * Narrows the account search by the bank login ID of the given reconciliation number, and asks
     * only for accounts flagged for reconciliation.
     */
    public static String getAccNoByBalanceReconciliationAndNull(String bankCode,String nullAccNo,String reconciliationNo){
        if (StringUtils.isNotEmpty(nullAccNo)) {
            return nullAccNo;
        }
        String  bankVersion = bankCode;
        if (bankCode.equalsIgnoreCase("BC-0025")){
            bankVersion = "BOC_NET";
        }
        ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        List<ReconciliationDetail> details = reconciliationDownloadListDetailRepository.findByReconciliationNo(reconciliationNo);
        // String.format puts reconciliationNo into the %s of the localized message.
        Preconditions.checkArgument(!details.isEmpty(), String.format(ResManager.loadKDString("该对账单号[%s]不存在对应的记录", "BalanceReconciliationUtils_1", "ebg-receipt-common", new Object[0]), reconciliationNo));
        // Only the first detail's login ID is used, even if the reconciliation number has several
        // rows.
        String bankLoginId = details.get(0).getBankLoginId();
        List<BankAcnt> bankAcnts = BankAcntService.getInstance().findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersion, bankLoginId, true);
        Preconditions.checkArgument(!bankAcnts.isEmpty(), ResManager.loadKDString("该银行没有银行账号。请先添加银行账号", "BalanceReconciliationUtils_0", "ebg-receipt-common", new Object[0]));
        String accNo = bankAcnts.get(0).getAccNo();
        return accNo;
    }
}
