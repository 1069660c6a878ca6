package kd.ebg.egf.common.framework.security.factory;

/** Stand-in for EBG's stored symmetric keys: a token's key is derived from the token. */
public enum DefaultEBCustomerEncryptKeyStorage {
    INSTANCE;

    public byte[] getDecryptKey(String token) {
        return DefaultSecurityProviderFacory.customerKey(token);
    }
}
