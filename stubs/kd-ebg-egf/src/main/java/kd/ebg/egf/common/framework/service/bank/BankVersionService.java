package kd.ebg.egf.common.framework.service.bank;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

/** Stand-in for EBG's bank version service: the bank versions that the tenant has added (entity aqap_bank). */
public class BankVersionService {
    private static final BankVersionService INSTANCE = new BankVersionService();

    public static BankVersionService getInstance() {
        return INSTANCE;
    }

    public List<BankListEntity> findByCustomId(String customId) {
        List<BankListEntity> list = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(BankVersionRepository.ENTITY, "*", null)) {
            BankListEntity entity = new BankListEntity();
            entity.setId(String.valueOf(row.getLong("id")));
            entity.setNumber(row.getString("number"));
            entity.setName(row.getString("name"));
            entity.setEnable(row.getString("enable"));
            list.add(entity);
        }
        return list;
    }
}
