/*
 * Spring-managed service that looks up a bank login configuration value by key. Code outside
 * Spring can reach it through a static lookup in the application context.
 */
package kd.ebg.receipt.common.framework.services;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Service;

@Service
public class BankConfigService {
    public static BankConfigService getInstance()
    {
        return SpringContextUtil.getBean(BankConfigService.class);
    }


    public String getBankConfigValue(BankLoginConfigKey key)
    {
        // Rejects a null key up front with a NullPointerException that carries a localized
        // message.
        Preconditions.checkNotNull(key, ResManager.loadKDString("传入的主键不能为 null", "BankConfigService_0", "ebg-receipt-common", new Object[0]));
        return null;
    }
}
