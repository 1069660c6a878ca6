/*
 * Spring-managed service that resolves the interface route for a customer ID, a bank version ID
 * and an interface name. Code outside Spring gets it through getInstance, which fetches the bean
 * from the application context. The route lookup first checks all three identifiers and then packs
 * them into one composite key.
 */
package kd.ebg.receipt.common.framework.services;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.receipt.common.model.BankInterfaceRoute;
import kd.ebg.receipt.common.model.BankInterfaceRouteKey;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BankInterfaceRouteService {

    private static Logger logger = LoggerFactory.getLogger(BankInterfaceRouteService.class);


    public static BankInterfaceRouteService getInstance() {

        return SpringContextUtil.getBean(BankInterfaceRouteService.class);
    }


    public BankInterfaceRoute getRoute(String customID, String bankVersionID, String interfaceName) {
        // Each of the three identifiers must be non-blank. The first that fails throws
        // IllegalArgumentException with a localized message naming that parameter, and the later
        // checks do not run.
        Preconditions.checkArgument(StrUtil.isNotBlank(customID), ResManager.loadKDString("customID 不能为空", "BankInterfaceRouteService_0", "ebg-receipt-common", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(bankVersionID), ResManager.loadKDString("bankVersionID 不能为空", "BankInterfaceRouteService_1", "ebg-receipt-common", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(interfaceName), ResManager.loadKDString("interfaceName 不能为空", "BankInterfaceRouteService_2", "ebg-receipt-common", new Object[0]));
        // Combines the three checked values into a single composite key object.
        BankInterfaceRouteKey key = new BankInterfaceRouteKey();
        key.setCustomID(customID);
        key.setBankVersionID(bankVersionID);
        key.setInterfaceName(interfaceName);



        BankInterfaceRoute route = null;


        return route;
    }
}
