/*
 * Derives bank version ID lists and a reconciliation check from the framework metadata held by
 * InfoService, which is fetched from the Spring context on each call.
 */
package kd.ebg.receipt.formplugin.service;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.service.info.InfoService;

import org.springframework.stereotype.Service;

@Service
public class CommonService {

    /**
     * Collects the ID of every bank version InfoService knows, in its list order.
     */
    public List<String> getImplBankVersionIdList() {
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        List<String> bankVersionIDList = new ArrayList<>(16);
        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            bankVersionIDList.add(bankVersionInfo.getBankVersionID());
        }
        return bankVersionIDList;
    }

    /**
     * Keeps only versions whose isSupportReconciliation is true.
     */
    public List<String> getReconciliationBankVersionIdList() {
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        List<String> bankVersionIDList = new ArrayList<>(16);
        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            if (bankVersionInfo.isSupportReconciliation()) {
                bankVersionIDList.add(bankVersionInfo.getBankVersionID());
            }
        }
        return bankVersionIDList;
    }

    /**
     * Returns true only when the version exists and its isReconciliationOfAccNo is false; an
     * unknown ID, null included, makes getBankVersionInfo throw EBBizException.
     */
    public boolean isBankOfReconciliation(String bankVersion) {
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        BankVersionInfo bankVersionInfo = infoService.getBankVersionInfo(bankVersion);
        if (bankVersion != null && bankVersionInfo.isReconciliationOfAccNo() == false) {
            return true;
        }
        return false;
    }
}
