package kd.ebg.egf.common.framework.security.factory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.api.IEBSecurityProvider;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;
import kd.ebg.egf.common.framework.security.atomic.ISignature;

/**
 * Stand-in for EBG's security providers: each customer has a key derived from its id; data is AES-encrypted
 * and HMAC-SHA256-signed with it.
 */
public enum DefaultSecurityProviderFacory {
    INSTANCE;

    static byte[] customerKey(String customerID) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(String.valueOf(customerID).getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public IEBSecurityProvider getProvider(EBBaseRequest request) {
        byte[] key = customerKey(request.getCustomerID());
        return new IEBSecurityProvider() {
            public IEncrypt getEncrypt(EBBaseRequest r) {
                return aes(key);
            }

            public ISignature getSignature(EBBaseRequest r) {
                return new ISignature() {
                    public String sign(byte[] data) {
                        try {
                            Mac mac = Mac.getInstance("HmacSHA256");
                            mac.init(new SecretKeySpec(key, "HmacSHA256"));
                            return Base64.getEncoder().encodeToString(mac.doFinal(data));
                        } catch (Exception e) {
                            throw EBExceiptionUtil.serviceException(e);
                        }
                    }

                    public boolean verify(String signData, byte[] data) {
                        return sign(data).equals(signData);
                    }
                };
            }
        };
    }

    public IEncrypt getCustomerPublicKeyEncrypt(String customerID) {
        return aes(customerKey(customerID));
    }

    static IEncrypt aes(byte[] key) {
        return new IEncrypt() {
            public String encrypt(byte[] data) {
                return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, data));
            }

            public byte[] decrypt(String data) {
                return run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data));
            }

            private byte[] run(int mode, byte[] data) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(mode, new SecretKeySpec(key, "AES"));
                    return cipher.doFinal(data);
                } catch (Exception e) {
                    throw EBExceiptionUtil.serviceException(e);
                }
            }
        };
    }
}
