/*
 * Supplies framework-info text as one string; BizInfoFromRedis reads it from CosmicCache.
 */
package kd.ebg.receipt.formplugin.service.info;

public interface BizInfoStore {
    String get();
}
