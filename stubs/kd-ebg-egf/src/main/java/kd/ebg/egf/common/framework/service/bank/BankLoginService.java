package kd.ebg.egf.common.framework.service.bank;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

/** Stand-in for EBG's bank login service: the tenant's enabled bank logins. */
public class BankLoginService {
    private static final BankLoginService INSTANCE = new BankLoginService();

    public static BankLoginService getInstance() {
        return INSTANCE;
    }

    public List<BankLogin> getByCustomId(String customId) {
        List<BankLogin> list = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(BankLoginRepository.ENTITY, "*",
                new QFilter[]{QFilter.of("custom_id=? and enable=?", customId, "1")})) {
            BankLoginKey key = new BankLoginKey();
            key.setBankLoginId(row.getString("number"));
            key.setCustomId(customId);
            BankLogin login = new BankLogin();
            login.setKey(key);
            login.setName(row.getString("name"));
            login.setBankVersionId(row.getString("group.number"));
            list.add(login);
        }
        return list;
    }
}
