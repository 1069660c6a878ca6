package kd.ebg.egf.common.framework.security.manage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.ebg.egf.common.utils.AESUtil;

/** Stand-in for EBG's stored-file cipher: "version:base64 data", the data encrypted as AESUtil does. */
public class AESCipherSecurity {

    public CipherInfo getCipherInfo(String data) {
        CipherInfo info = new CipherInfo();
        int colon = data.indexOf(':');
        info.setCipherVersion(colon < 0 ? "1" : data.substring(0, colon));
        info.setCipherData(colon < 0 ? data : data.substring(colon + 1));
        return info;
    }

    public byte[] decryptToBytes(byte[] data, String cipherVersion) {
        String encrypted = Base64.getEncoder().encodeToString(data);
        String plain = AESUtil.unencryptedDesEncrypt(encrypted, cipherVersion);
        return plain.equals(encrypted) ? data : plain.getBytes(StandardCharsets.UTF_8);
    }
}
