/*
 * Checks the front proxy by sending a directory listing request and turning the returned file
 * names into a response. pack builds a JSON body holding type list, the path, the name match and
 * an optional fileType, all taken from the request's parameter map. parse reads the reply's files
 * array into a list of strings. configFactory points the connection at the front proxy IP and port
 * from the running parameters, using HTTP, and sets the running timeout parameter to 5000.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * Description: 测试前置机代理接口是否完好，主要测试代理服务器是否存活，ftp服务是否正常
 */
public class FrontConnectTest extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(FrontConnectTest.class);

    @Override
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        String match = (String) paramMap.get("name");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        String suffix = (String) paramMap.get("suffix");
        JSONObject jsonObject = new JSONObject();
        // Keys map from the parameter map as name to name, frontProxyPath to path and suffix to
        // fileType.
        jsonObject.put("type", "list");
        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", match);
        // fileType is left out when no suffix was given.
        if (!EBGStringUtils.isEmpty(suffix)) {
            jsonObject.put("fileType", suffix);
        }
        String requestStr = jsonObject.toJSONString();
        logger.info("测试前置机代理-发送的请求：{}", requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("测试前置机代理-响应：{}", responseStr);
        if (!EBGStringUtils.isEmpty(responseStr)) {
            try {
                // Encodes the text as GBK bytes and decodes those bytes as UTF-8; if that throws,
                // the error is logged and the unchanged string is parsed.
                responseStr = new String(responseStr.getBytes("GBK"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("字符串格式化错误：", e);
            }
            JSONObject result = JSONObject.parseObject(responseStr);
            // Only the files array is read; its elements are converted to strings and wrapped in a
            // success response.
            return BankReceiptResponseEB.success(JSONObject.parseArray(result.get("files").toString()).toJavaList(String.class));
        }
        // A null or empty reply is reported as a failure.
        return BankReceiptResponseEB.fail();
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return "";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The parent setup runs first, then the address, port and protocol are overridden with the
        // front proxy values.
        super.configFactory(factory);
        Map<String, String> runningParam = EBContext.getContext().getRunningParams();
        String ip = runningParam.get("front_proxy_ip");
        String port = runningParam.get("front_proxy_port");
        // 前置机代理地址定义
        factory.setIp(ip);
        factory.setPort(port);
        factory.setProtocol("HTTP");
        RequestContextUtils.setRunningParam("timeout", "5000");
    }
}
