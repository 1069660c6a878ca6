/*
 * Builds one shared Apache HttpClient with a client-certificate SSL context and uses it to POST
 * string payloads, returning the reply as text. Callers must call an init overload before sending.
 * The client lives in a static field, so the first successful init on any instance wins until
 * close() clears it. The stream overload passes its key and trust streams through static fields
 * that the builder reads, while the file overload opens the files itself. Both builders pick
 * two-way authentication with a custom trust store or a one-way setup, then add standard hostname
 * verification.
 */
package kd.ebg.receipt.common.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public class HttpsClientUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HttpsClientUtil.class);
    /**
     * Shared by every instance. Null means not initialised: sendData rejects that state and init
     * treats it as the signal to build a client.
     */
    private static HttpClient httpClient = null;

    /**
     * Set by the stream init just before createSSLClient(String, String) reads it, so these two
     * fields act as hidden arguments to that builder.
     */
    private static InputStream keyMaterialStream;

    /**
     * Read only in the two-way branch, that is, when trustPass is non-blank.
     */
    private static InputStream trustMaterialStream;

    /**
     * 初始化SSL客户端，未提供信任库时为单向认证
     *
     * @param keyMaterial 私钥
     * @param keyPass     privatepwd
     * @param trustPass   publicpwd
     * @throws HttpsException
     */
    public void init(File keyMaterial, String keyPass, File trustMaterial, String trustPass) throws HttpsException {
        // The build is lazy: if a client already exists these arguments are ignored, so changing
        // certificates needs close() first.
        if (httpClient == null) {
            httpClient = createSSLClient(keyMaterial, keyPass, trustMaterial, trustPass);
        }
    }

    /**
     * The streams are stored even when a client already exists, but then nothing reads them.
     * Two-way mode is chosen by trustPass being non-blank, not by trustMaterial being non-null.
     */
    public void init(InputStream keyMaterial, String keyPass, InputStream trustMaterial, String trustPass) throws HttpsException {
        keyMaterialStream = keyMaterial;
        trustMaterialStream = trustMaterial;
        if (httpClient == null) {
            httpClient = createSSLClient(keyPass, trustPass);
        }
    }


    /**
     * 创建连接
     *
     * @throws HttpsException
     */
    private HttpClient createSSLClient(String keyPass, String trustPass) throws HttpsException {
        try {
            // Exactly one branch fills this. For example, a trustPass of "  " trims to empty and
            // takes the one-way branch even if a trust stream was given.
            SSLContext sc = null;
            // 创建密钥库
            if (trustPass != null && trustPass.trim().length() != 0) {
                // 双向认证
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                if (null == keyMaterialStream) {
                    // 证书 为空
                    throw new HttpsException(ResManager.loadKDString("私钥内容为空", "HttpsClientUtil_0", "ebg-receipt-common",new Object[0]));
                }
                // The stream must be in the JVM default keystore type. A null keyPass throws here
                // and ends up wrapped as the channel failure below.
                keyStore.load(keyMaterialStream, keyPass.toCharArray());

                //信任库
                if (null == trustMaterialStream) {
                    throw new HttpsException(ResManager.loadKDString("公钥内容为空", "HttpsClientUtil_1", "ebg-receipt-common",new Object[0]));
                }
                // The null trust strategy passed below means server certificates are checked
                // against this store's entries.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                try {
                    trustStore.load(trustMaterialStream, trustPass.toCharArray());
                } catch (Exception e) {
                    throw new HttpsException(ResManager.loadKDString("公钥初始化加载出错：", "HttpsClientUtil_2", "ebg-receipt-common",new Object[0]), e);
                }

                //自定义构建   双向认证
                sc = SSLContexts.custom()
                        .loadKeyMaterial(keyStore, keyPass.toCharArray())
                        .loadTrustMaterial(trustStore,null)
                        .useProtocol("SSL")
                        .build();
            } else {
                // 单向认证，以默认信任库校验服务端证书
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                if (null == keyMaterialStream) {
                    // 证书 为空
                    throw new HttpsException(ResManager.loadKDString("私钥内容为空", "HttpsClientUtil_0", "ebg-receipt-common",new Object[0]));
                }
                keyStore.load(keyMaterialStream, keyPass.toCharArray());

                // The factory gets the same keyPass that opened the store, so the private key
                // entry's password must equal the store password.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keyStore, keyPass.toCharArray());

                // The protocol is fixed to TLSv1.2 here, whereas the file-based one-way path asks
                // for generic TLS.
                sc = SSLContext.getInstance("TLSv1.2");
                // Null trust managers make JSSE fall back to its default trust managers.
                sc.init(kmf.getKeyManagers(), null, new SecureRandom());
            }
            // Rejects a server whose certificate names do not match the URL host.
            SSLConnectionSocketFactory s = new SSLConnectionSocketFactory(sc, new DefaultHostnameVerifier());

            // Only the socket factory is customised; timeouts are set per request in sendData.
            return HttpClients.custom().setSSLSocketFactory(s).build();
        } catch (Exception e) {
            // Any build failure, such as a wrong password or keystore format, surfaces with this
            // one message and the cause attached.
            throw new HttpsException(ResManager.loadKDString("创建通道失败", "HttpsClientUtil_3", "ebg-receipt-common",new Object[0]), e);
        }
    }

    /**
     * 创建连接
     *
     * @throws HttpsException
     */
    private HttpClient createSSLClient(File keyMaterial, String keyPass, File trustMaterial, String trustPass) throws HttpsException {
        SSLContext sc = null;
        try {
            // Here a null trust file, not a blank password, selects one-way mode.
            if (trustMaterial == null) {
                // try-with-resources closes the key file once it is loaded; the stream path leaves
                // closing to the caller.
                try (FileInputStream inputStream = new FileInputStream(keyMaterial)) {

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(inputStream, keyPass.toCharArray());

                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                    kmf.init(keyStore, keyPass.toCharArray());

                    sc = SSLContext.getInstance("TLS");
                    sc.init(kmf.getKeyManagers(), null, new SecureRandom());
                }
            } else {

                try (FileInputStream inputStream = new FileInputStream(keyMaterial)) {
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(inputStream, keyPass.toCharArray());

                    // The trust file is loaded by path and password, so trustPass must be non-null
                    // in this branch.
                    sc = SSLContexts.custom()
                            .loadKeyMaterial(keyStore, keyPass.toCharArray())
                            .loadTrustMaterial(trustMaterial, trustPass.toCharArray())
                            .useProtocol("SSL")
                            .build();
                }
            }
            SSLConnectionSocketFactory s = new SSLConnectionSocketFactory(sc, new DefaultHostnameVerifier());

            return HttpClients.custom().setSSLSocketFactory(s).build();
        } catch (Exception e) {
            throw new HttpsException(ResManager.loadKDString("创建通道失败", "HttpsClientUtil_3", "ebg-receipt-common",new Object[0]), e);
        }
    }


    /**
     * 传输
     *
     * @throws HttpsException
     */
    public String sendDataUseSSL(String url, String data, String charset) throws HttpsException {
        return sendData(url, data, charset);
    }

    public String sendDataUseSSL(String url, String data) throws HttpsException {
        // Defaults both request encoding and response decoding to UTF-8.
        return sendData(url, data, "utf-8");
    }

    private String sendData(String url, String data, String charset) throws HttpsException {
        String sb;

        // Fails fast when no init has succeeded, or after close().
        if (httpClient == null) {
            throw new HttpsException(ResManager.loadKDString("未初始化", "HttpsClientUtil_4", "ebg-receipt-common",new Object[0]));
        }

        // Each 3000 ms limit covers connecting, leasing a connection and socket reads
        // respectively. A slower reply raises a timeout that the catch below wraps.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(3000)
                .setConnectionRequestTimeout(3000)
                .setSocketTimeout(3000)
                .setRedirectsEnabled(true)
                .build();

        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(requestConfig);
        // Asks the server to close the connection after replying, so sockets are not reused
        // between calls.
        httpPost.setHeader("Connection", "close");
        try {
            // The same charset encodes the request and decodes a 200 reply. An unknown charset
            // name throws and is wrapped as a request failure.
            httpPost.setEntity(new ByteArrayEntity(data.getBytes(charset)));
            HttpResponse result = httpClient.execute(httpPost);
            if (result != null) {
                sb = null;
                // Only status 200 yields the body. A 500, for example, returns "Error Response: "
                // plus the status line instead of throwing.
                if (result.getStatusLine().getStatusCode() == 200) {
                    sb = EntityUtils.toString(result.getEntity(), charset);
                } else {
                    // Consuming the entity releases the connection's resources.
                    EntityUtils.consume(result.getEntity());
                    sb = "Error Response: " + result.getStatusLine().toString();
                }
            } else {
                // This localized text is returned like a response body, so callers cannot tell it
                // apart from server output by type.
                return ResManager.loadKDString("请求失败，服务器无响应", "HttpsClientUtil_5", "ebg-receipt-common",new Object[0]);
            }
        } catch (Exception e) {
            // Network, timeout and encoding errors all arrive here, with the cause's message
            // placed into the localized template.
            throw new HttpsException(String.format(ResManager.loadKDString("请求失败:%s", "HttpsClientUtil_7", "ebg-receipt-common",new Object[0]), e.getMessage()), e);
        }

        return sb;
    }

    public static void close() {
        // Only drops the reference, so the next init builds a fresh client. Stored streams are
        // left as they are.
        httpClient = null;
    }
}
