/*
 * Implements the sign-then-encrypt and decrypt-then-verify sequences for front requests and
 * responses. On the sending side the symmetric key is placed on the request in Base64, the plain
 * request is signed, then the body is encrypted and the key is encrypted with the customer's
 * public key. The receiving side reverses this: it restores the Base64 symmetric key, decrypts the
 * body, and only then verifies, because the signed text from PlainTextUtil includes both the plain
 * data and the Base64 key. Providers and encryptors are obtained through
 * DefaultSecurityProviderFacory for each request.
 */
package kd.ebg.receipt.common.front.api.impl.defimpl;

import java.io.UnsupportedEncodingException;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.framework.security.api.IEBSecurityProvider;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;
import kd.ebg.egf.common.framework.security.factory.DefaultCustomerEncryptKeyProvider;
import kd.ebg.egf.common.framework.security.factory.DefaultEBCustomerEncryptKeyStorage;
import kd.ebg.egf.common.framework.security.factory.DefaultSecurityProviderFacory;
import kd.ebg.receipt.common.entity.auth.AuthRequest;
import kd.ebg.receipt.common.front.api.boot.utils.PlainTextUtil;
import kd.ebg.receipt.common.front.api.boot.utils.StringUtils;
import kd.ebg.receipt.common.security.exception.SecurityUnhandleException;

import org.bouncycastle.util.encoders.Base64;

/**
 * 前置处理工具类
 */
public class DefaultFrontUtil {

    public static void decryptReqeust(EBBaseRequest request) {
        // Without an encrypt key the body is taken as plain text and left untouched; otherwise the
        // decrypted bytes replace the data as a string.
        if (!StringUtils.isEmpty(request.getEncryptKey())) {
            IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
            IEncrypt encrypt = provider.getEncrypt(request);
            byte[] decryptData = encrypt.decrypt(request.getData());
            // 解密之后处理
            request.setData(StringUtils.byte2String(decryptData));
        }
    }


    /**
     * 验证签名
     * @return 签名是否合法
     */
    public static boolean verifyRequest(AuthRequest request) {
        boolean flag = false;
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        String content = PlainTextUtil.getPlainText(request);
        byte[] data = null;
        try {
            // UTF-8 is a standard charset every JVM supports, so this catch only wraps the checked
            // exception.
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
             throw new SecurityUnhandleException(e);
        }
        // Returns true only when the provider's signature check accepts signData against the plain
        // text, which must already hold the decrypted data and the Base64 key.
        flag = provider.getSignature(request).verify(request.getSignData(), data);
        return flag;
    }

    public static boolean verifyRequest(EBServiceRequest request) {
        boolean flag = false;
        // Same steps as the authentication overload; only the field list in the signed text
        // differs.
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        String content = PlainTextUtil.getPlainText(request);
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 理论上这里不会抛出异常
            throw new SecurityUnhandleException(e);
        }
        flag = provider.getSignature(request).verify(request.getSignData(), data);
        return flag;
    }

    public static boolean verifyResponse(EBServiceResponse response,EBBaseRequest request) {
        boolean flag = false;
        // The provider is chosen from the request, not the response, so the response is checked
        // with the signature scheme resolved for its request.
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        String content = PlainTextUtil.getPlainText(response);
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 理论上这里不会抛出异常
            throw new SecurityUnhandleException(e);
        }
        flag = provider.getSignature(request).verify(response.getSignData(), data);
        return flag;
    }

    public static void signRequest(AuthRequest request){
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        String content = PlainTextUtil.getPlainText(request);
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityUnhandleException(e);
        }
        // The signature covers whatever data and key the request holds now, so call this before
        // the body or key is encrypted.
        String signData= provider.getSignature(request).sign(data);
        request.setSignData(signData);
    }

    public static void signRequest(EBServiceRequest request){
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        String content = PlainTextUtil.getPlainText(request);
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityUnhandleException(e);
        }
        String signData= provider.getSignature(request).sign(data);
        request.setSignData(signData);
    }

    public static void signResponse(EBServiceResponse response, EBBaseRequest request){
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        String content = PlainTextUtil.getPlainText(response);
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityUnhandleException(e);
        }
        String signData= provider.getSignature(request).sign(data);
        response.setSignData(signData);
    }

    /**
     * 加密请求报文
     * @param request 请求
     */
    public static void encryptRequest(EBBaseRequest request){
        // Replaces the data with the encrypted text of its UTF-8 bytes; a null data field throws
        // NullPointerException here.
        IEBSecurityProvider provider = DefaultSecurityProviderFacory.INSTANCE.getProvider(request);
        IEncrypt encrypt = provider.getEncrypt(request);
        byte[] data = null;
        try {
            data = request.getData().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityUnhandleException(e);
        }
        String encryptData= encrypt.encrypt(data);
        request.setData(encryptData);
    }

    public static void encryptKey(EBBaseRequest request){
        IEncrypt rsaEncrypt= DefaultSecurityProviderFacory.INSTANCE.getCustomerPublicKeyEncrypt(request.getCustomerID());
        // Replaces the symmetric key with its encryption under the public-key encryptor registered
        // for the request's customer ID.
        request.setEncryptKey(rsaEncrypt.encrypt(request.getEncryptKey().getBytes()));
    }

    /**
     * 解密对称秘钥
     * @param request 请求
     */
    public static void decryptKey(EBBaseRequest request) {
        // Both branches store the recovered key re-encoded as Base64, matching the form the sender
        // signed: an empty key means the stored key for the token is used, otherwise the key
        // carried in the request is decrypted.
        if (StringUtils.isEmpty(request.getEncryptKey())) {
            // 1. 预存对称秘钥的处理
            request.setEncryptKey(Base64.toBase64String(DefaultEBCustomerEncryptKeyStorage.INSTANCE.getDecryptKey(request.getToken())));
        } else {
            // 2. 请求中对称秘钥的处理
            request.setEncryptKey(Base64.toBase64String(DefaultCustomerEncryptKeyProvider.getInstance().getEncryptKey(request.getEncryptKey())));
        }

    }
    public static void signAndEncryptEBSecurityAuthRequest(AuthRequest request,byte[] encryptKay) {
        // 设置自定义密钥
        if(null != encryptKay){
            request.setEncryptAlgorithm("");
            request.setEncryptKey(Base64.toBase64String(encryptKay));
        }
        // 2. 签名
        DefaultFrontUtil.signRequest(request);
        // 3. 加密体
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm())) {
            DefaultFrontUtil.encryptRequest(request);
            // 4. 加密秘钥
            DefaultFrontUtil.encryptKey(request);
        }
    }
    public static void signAndEncryptEBSecurityRequest(EBServiceRequest request,byte[] encryptKey) {
        // The key is set only when an algorithm is named; without one the request is signed and
        // sent with its body and key unchanged.
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm())) {
            // 1. 设置对称密钥
            if(null != encryptKey){
                request.setEncryptKey(Base64.toBase64String(encryptKey));
            }else{
                // 使用默认的对称秘钥存储
                request.setEncryptKey(Base64.toBase64String(DefaultEBCustomerEncryptKeyStorage.INSTANCE.getDecryptKey(request.getToken())));
            }

        }
        // 2. 签名
        DefaultFrontUtil.signRequest(request);
        // 3. 加密体
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm())) {
            // Body encryption runs before key encryption, while the request still carries the
            // plain Base64 key.
            DefaultFrontUtil.encryptRequest(request);
            // 4. 加密秘钥
            DefaultFrontUtil.encryptKey(request);
        }
    }

    public static boolean decryptAndVerifyEBSecurityAuthRequest(AuthRequest request, byte[] ebPrivateKey) {
        // With no algorithm named, the body is assumed plain and only the signature is checked.
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm())) {
            // 1. 加密了对称秘钥，需要解密
            DefaultFrontUtil.decryptKey(request);
            // 2. 解密报文
            DefaultFrontUtil.decryptReqeust(request);
        }
        // 3. 验签
        boolean flag = DefaultFrontUtil.verifyRequest(request);
        return flag;
    }

    public static boolean decryptAndVerifyEBSecurityRequest(EBServiceRequest request, byte[] ebPrivateKey) {
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm())) {
            // 1. 加密了对称秘钥，需要解密
            DefaultFrontUtil.decryptKey(request);
            // 2. 解密报文
            DefaultFrontUtil.decryptReqeust(request);
        }
        // 3. 验签
        boolean flag = DefaultFrontUtil.verifyRequest(request);
        return flag;
    }

    public static void setResponseEncryptKey(EBServiceResponse response, byte[] encryptKey, String customerID) {
        // The response carries no customer ID, so the caller names the customer whose public key
        // encrypts the Base64 key.
        response.setEncryptKey(Base64.toBase64String(encryptKey));
        DefaultFrontUtil.encryptKey(response ,customerID);
    }
    public static void encryptKey(EBServiceResponse response,String customerID){
        IEncrypt rsaEncrypt= DefaultSecurityProviderFacory.INSTANCE.getCustomerPublicKeyEncrypt(customerID);
        response.setEncryptKey(rsaEncrypt.encrypt(response.getEncryptKey().getBytes()));
    }
}
