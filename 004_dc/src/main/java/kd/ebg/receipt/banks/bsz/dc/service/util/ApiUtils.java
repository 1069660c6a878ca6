/*
 * Sends one request to the bank front machine and returns the raw reply text. The request map is
 * serialized to a JSON object and posted over the exchange connection from the shared connection
 * factory. Parsing the reply is left to the caller.
 */
package kd.ebg.receipt.banks.bsz.dc.service.util;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 苏州银行接口通讯：请求字段平铺为一个JSON对象，以HTTP POST发往前置机(ip、exchangePort)，返回JSON报文
 */
public class ApiUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ApiUtils.class);

    /**
     * Writes the whole request body before opening the input stream, so the reply is read only
     * after the request is sent; any I/O or connection error propagates to the caller.
     */
    public static String doPostRequest(Map bodyMap) throws Exception {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        // The JSON content type is set on the factory before the connection is created so the
        // connection carries it.
        factory.setHttpHeader("Content-Type", "application/json");
        IConnection connection = factory.createExchangeConnection();
        connection.openConnection();
        logger.info("苏州银行请求地址：{}", connection.getUrl());
        // Both streams are opened in try-with-resources and closed even when writing or reading
        // throws.
        try (OutputStream out = connection.getOutputStream()) {
            IOUtils.sendFully(out, JSON.toJSONString(bodyMap));
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.readFully(in);
            }
        }
    }
}
