/*
 * Talks to a signing server over HTTP and pulls the signature out of its reply. send posts the
 * content and returns the raw reply text. doIt cuts the <sign> element out of text such as that
 * reply.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.io.IOException;
import java.util.Objects;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * description: 签章工具类，调用签章机签名
 */
public class Sign {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Sign.class);
    /**
     * Returns an empty string when the reply has no entity or when any IOException occurs, so
     * those cases look the same as an empty reply. The encoding argument applies only to the
     * request body, because the reply is always decoded as GBK.
     */
    public static String send(String url, String content, String encoding) {
        System.out.println("请求地址："+url);
        System.out.println("请求参数："+content);
        String body = "";
        try{
            // 创建Httpclient对象
            CloseableHttpClient client = HttpClients.createDefault();
            // 创建http POST请求
            HttpPost httpPost = new HttpPost(url);
            StringEntity entity = new StringEntity(content, encoding);
            // 设置编码格式
            entity.setContentEncoding(encoding);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-type","INFOSEC_SIGN/1.0");
            // 执行post请求
            CloseableHttpResponse response = client.execute(httpPost);
            HttpEntity resentity = response.getEntity();
            // 通过EntityUtils中的toString方法将结果转换为字符串
            if(Objects.nonNull(resentity)) {
                body = EntityUtils.toString(resentity ,"gbk");
            }
            EntityUtils.consume(resentity);
            response.close();
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        return body;
    }

    /**
     * The end index adds 7, the length of "</sign>", so both tags are kept: "x<sign>AB</sign>y"
     * gives "<sign>AB</sign>". Newlines inside are then removed. If "<sign>" is absent, its index
     * is -1 and substring throws.
     */
    public static String doIt(String body){
       // 只截取其中的签名串
        body = body.substring(body.indexOf("<sign>"), body.indexOf("</sign>") + 7);
        // 去除签名串中的换行符
        body = body.replace("\n","");
        return body;
    }
}
