package kd.ebg.egf.common.framework.security.factory;

import java.util.Base64;

/** Stand-in for EBG's request keys: the key sent in a request is Base64 text. */
public class DefaultCustomerEncryptKeyProvider {
    private static final DefaultCustomerEncryptKeyProvider INSTANCE = new DefaultCustomerEncryptKeyProvider();

    public static DefaultCustomerEncryptKeyProvider getInstance() {
        return INSTANCE;
    }

    public byte[] getEncryptKey(String encryptKey) {
        return Base64.getDecoder().decode(encryptKey);
    }
}
