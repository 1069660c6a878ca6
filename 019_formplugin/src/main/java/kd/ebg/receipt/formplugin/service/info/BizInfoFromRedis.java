/*
 * Implements BizInfoStore by reading the receipt framework-info string from CosmicCache under one
 * fixed key.
 */
package kd.ebg.receipt.formplugin.service.info;

import kd.ebg.egf.common.cache.CosmicCache;

import org.springframework.stereotype.Component;

@Component
public class BizInfoFromRedis implements BizInfoStore {

    private static final String BANK_FRAMEWORK_INFO_KEY = "eb_frameworkInfos_receipt";

    @Override
    public String get() {
        return CosmicCache.get(BANK_FRAMEWORK_INFO_KEY);
    }

}
