/*
 * Asks a front proxy for a list of receipt files. pack builds a JSON request of type "list" from
 * the path, the name pattern and an optional file type taken from the parameter map, and parse
 * turns the reply's "files" array into a list of strings. An empty reply gives a failed response
 * instead of an exception. Any other parse failure is thrown as a ReceiptException whose message
 * is the reply text.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class GetBankReceiptFileList extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileList.class);

    /**
     * Reads "name", "frontProxyPath" and "suffix" from the parameter map; accNo and transDate are
     * used only for logging.
     */
    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        Map<String, Object> paramMap = request.getParamsMap();
        String match = (String) paramMap.get("name");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        String suffix = (String) paramMap.get("suffix");//获取文件后缀名
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "list");
        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", match);
        // "fileType" is sent only when suffix is non-empty; otherwise the key is left out of the
        // request.
        if (!EBGStringUtils.isEmpty(suffix))
            jsonObject.put("fileType", suffix);
        String requestStr = jsonObject.toJSONString();
        logger.info("发送的文件列表-{}-{}-请求：{}", accNo, transDate, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        logger.info("收到的文件列表响应-{}-{}-：{}", accNo, transDate, responseStr);
        try {
            // A null or empty reply returns fail() before any parsing, so it never reaches the
            // catch.
            if (EBGStringUtils.isEmpty(responseStr)) {
                return BankReceiptResponseEB.fail();
            }
            JSONObject result = JSONObject.parseObject(responseStr);

            // For example, {"files":["a.pdf","b.pdf"]} gives a success response holding
            // ["a.pdf","b.pdf"]. A missing "files" key throws in toString and lands in the catch.
            return BankReceiptResponseEB.success(JSONObject.parseArray(result.get("files").toString()).toJavaList(String.class));
        } catch (Exception e) {
            try {
                // Before it throws, the reply is read back from GBK bytes as UTF-8, so the
                // exception message carries the converted text.
                responseStr = new String(responseStr.getBytes("GBK"), "UTF-8");
            } catch (Exception e1) {
                // 转码失败时使用原始响应
            }
            throw new ReceiptException(responseStr);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Returns the same biz code as GetBankReceiptFileSize.
        return "CMD_DC_FRONT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("招行前置机获取回单文件列表", "GetBankReceiptFileList_0", "ebg-receipt-business", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Passes the factory to the base class as the front-proxy connection factory.
        super.setFrontProxyConnectFactory(factory);
    }
}
