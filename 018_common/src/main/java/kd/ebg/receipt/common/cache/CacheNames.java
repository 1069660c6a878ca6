/*
 * Shared cache name constants; each value ends in an underscore.
 */
package kd.ebg.receipt.common.cache;

public interface CacheNames {
    String ENCRYPT_CACHE_NAME="eb_encryptCache_";
    String CUSTOMER_TOKEN_REF_CACHE="eb_tokenRefCache_";
}
