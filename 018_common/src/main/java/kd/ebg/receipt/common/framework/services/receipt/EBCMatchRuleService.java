/*
 * A thin Spring service over EBCMatchRuleRepository for EBCBdMatchRule records, forwarding save,
 * update and a lookup by bank version without logic of its own.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import kd.ebg.receipt.common.model.receipt.EBCBdMatchRule;
import kd.ebg.receipt.common.model.repository.receipt.EBCMatchRuleRepository;

import org.springframework.stereotype.Service;

@Service
public class EBCMatchRuleService {

    private final EBCMatchRuleRepository ebcMatchRuleRepository;

    public EBCMatchRuleService(EBCMatchRuleRepository ebcMatchRuleRepository) {
        this.ebcMatchRuleRepository = ebcMatchRuleRepository;
    }


    public void save(EBCBdMatchRule info) {
        ebcMatchRuleRepository.save(info);
    }

    public void update(EBCBdMatchRule info) {
        ebcMatchRuleRepository.update(info);
    }

    /**
     * Delegates to the repository's findByBankVersion and returns a single rule, not a list, for
     * the given bank version id.
     */
    public EBCBdMatchRule findByBankVersionId(String bankVersionId) {
        return ebcMatchRuleRepository.findByBankVersion(bankVersionId);
    }

}
