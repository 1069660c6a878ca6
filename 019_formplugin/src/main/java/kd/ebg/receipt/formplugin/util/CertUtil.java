/*
 * Reads X.509 certificates and PKCS12 key stores from input streams and turns them into tenant or
 * certificate records. parse builds a TenantAuth with a Base64 public key, then hands the
 * certificate to setTenantAuthInfo for subject name, organization and expiry. getPrivateKeyInfo
 * and getPublicKeyInfo only fill an expiry time, plus the password for the key store. Expiry
 * instants are converted with the JVM's default time zone.
 */
package kd.ebg.receipt.formplugin.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Enumeration;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import kd.ebg.egf.common.model.tenant.TenantAuth;
import kd.ebg.receipt.common.model.CertInfo;
import kd.ebg.receipt.formplugin.exception.EBBizException;

public class CertUtil {

    /**
     * 解析pem证书
     */
    public static TenantAuth parse(InputStream inputStream) {

        TenantAuth auth = new TenantAuth();
        try {
            // The certificate is read with the javax.security.cert API, so parsing errors arrive
            // as its CertificateException and are wrapped in EBBizException below.
            X509Certificate cert = X509Certificate.getInstance(inputStream);
            //设置公钥
            PublicKey publicKey = cert.getPublicKey();
            auth.setPublicKey(Base64.getEncoder().encodeToString(publicKey.getEncoded()));

            //从证书主题（类似 CN=..., OU=..., O=..., C=CN）中读取名称、组织和有效期
            setTenantAuthInfo(auth, cert);
        } catch (CertificateException e) {
            throw new EBBizException(e);
        } finally {
            // The stream is closed whether parsing succeeds or fails, and an IOException from
            // close is ignored so it cannot hide the parse result or exception.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return auth;
    }

    public static void setTenantAuthInfo(TenantAuth auth, X509Certificate cert) {

        Principal subjectDN = cert.getSubjectDN();
        // The lookbehind splits only on commas not preceded by a backslash, so an escaped comma
        // inside a value stays in that value.
        String[] messages = subjectDN.getName().split("(?<!\\\\),");

        for (String message : messages) {
            // The limit of 2 keeps any further '=' inside the value, and parts with no '=' are
            // skipped.
            String[] map = message.split("=", 2);
            if (map.length < 2) {
                continue;
            }
            String key = map[0].trim();
            String value = map[1].trim();

            // CN fills both the common name and the certificate name; if a key repeats, the last
            // occurrence wins.
            if ("CN".equals(key)) {
                auth.setCommonName(value);
                auth.setCertificateName(value);
            }

            if ("O".equals(key)) {
                auth.setOrganization(value);
            }
        }

        // The notAfter date becomes a LocalDateTime in the system default zone, so the same
        // certificate can show a different wall-clock expiry on servers in other zones.
        LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());
        auth.setExpireTime(expireTime);
    }

    public static CertInfo getPrivateKeyInfo(InputStream inputStream, String privKeyPswdString) {

        CertInfo result = new CertInfo();
        String keyAlias = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] nPassword = null;
            // A null or empty password is passed to KeyStore.load as null rather than as an empty
            // char array.
            if (StringUtil.isNullOrEmpty(privKeyPswdString)) {
                nPassword = null;
            } else {
                nPassword = privKeyPswdString.toCharArray();
            }
            keyStore.load(inputStream, nPassword);

            Enumeration<String> enumeration = keyStore.aliases();
            // Only the first alias the key store enumerates is used, even if it holds several
            // entries.
            if (enumeration.hasMoreElements()) {
                keyAlias = enumeration.nextElement();
            }
            Certificate certificate = keyStore.getCertificate(keyAlias);
            X509Certificate cert = X509Certificate.getInstance(certificate.getEncoded());
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());

            // The password is stored as given, after the key store has loaded with it.
            result.setCertPassword(privKeyPswdString);
            result.setExpireTime(expireTime);
        } catch (Exception e) {
        }

        return result;
    }

    public static CertInfo getPublicKeyInfo(InputStream inputStream) {

        CertInfo result = new CertInfo();
        try {
            // The stream is not closed here, so the caller keeps ownership of it.
            X509Certificate cert = X509Certificate.getInstance(inputStream);
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());

            result.setExpireTime(expireTime);
        } catch (Exception e) {
        }

        return result;
    }

}
