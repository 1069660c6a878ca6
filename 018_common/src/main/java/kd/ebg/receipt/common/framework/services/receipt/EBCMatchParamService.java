/*
 * A thin Spring service over EBCMatchParamRepository for EBCBdMatchParam records. save, update and
 * lookup by reference id each pass straight to the repository without checks or conversion.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;

import kd.ebg.receipt.common.model.receipt.EBCBdMatchParam;
import kd.ebg.receipt.common.model.repository.receipt.EBCMatchParamRepository;

import org.springframework.stereotype.Service;

@Service
public class EBCMatchParamService {


    private final EBCMatchParamRepository ebcMatchParamRepository;

    public EBCMatchParamService(EBCMatchParamRepository ebcMatchParamRepository) {
        this.ebcMatchParamRepository = ebcMatchParamRepository;
    }


    public void save(EBCBdMatchParam info) {
        ebcMatchParamRepository.save(info);
    }

    public void update(EBCBdMatchParam info) {
        ebcMatchParamRepository.update(info);
    }

    /**
     * Returns the repository's list unchanged, so the repository decides what an unknown refId
     * yields.
     */
    public List<EBCBdMatchParam> findByRefId(String refId) {
        return ebcMatchParamRepository.findByRefId(refId);
    }
}
