/*
 * Gets a signature for a request string from a signing service. sign logs the data with the
 * password masked, stores its length for the Content-Length header, puts the data on a new
 * instance and runs doBiz. The pack override returns that data as the body, and parse extracts the
 * signature from the reply and URL-encodes it in GBK.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.sign;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractSignImpl;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class SignHelper extends AbstractSignImpl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(kd.ebg.receipt.banks.bjb.dc.service.receipt.sign.SignHelper.class);
    /**
     * Holds the text to sign; sign sets it and pack returns it as the request body.
     */
    private String signDate;

    public String getSignDate() {
        return this.signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public static String sign(String data) {
        // 日志中隐去登录密码
        logger.info("签名原始内容[{}]", data.replaceAll("(?s)<userPWD>.*?</userPWD>", "<userPWD>******</userPWD>"));
        // getHttpHeader reads this value back; LoginImpl.pack later overwrites the same key with
        // its own body length.
        RequestContextUtils.setRunningParam("length", Integer.toString(data.length()));

        kd.ebg.receipt.banks.bjb.dc.service.receipt.sign.SignHelper signHelper = new SignHelper();
        signHelper.setSignDate(data);
        return signHelper.doBiz();
    }

    private static String getSignDate(String responseStr) {
        try {
            Preconditions.checkArgument(StringUtils.isNotEmpty(responseStr), ResManager.loadKDString("签名失败，签名内容为空", "SignHelper_0", "ebg-receipt-banks-bjb-dc", new Object[0]));
            // Uses the first <sign> and the first </sign>. If the closing tag comes first,
            // substring throws, and the generic catch below rewraps the error as a service
            // exception with the same message.
            int begin = responseStr.indexOf("<sign>");
            int end = responseStr.indexOf("</sign>");
            Preconditions.checkArgument(begin >= 0 && end >= 0, ResManager.loadKDString("签名失败，签名返回报文<sign>节点不存在或不完整", "SignHelper_1", "ebg-receipt-banks-bjb-dc", new Object[0]));
            responseStr = responseStr.substring(begin + "<sign>".length(), end);
            Preconditions.checkArgument(StringUtils.isNotEmpty(responseStr), ResManager.loadKDString("签名失败，<sign>节点内容为空", "SignHelper_2", "ebg-receipt-banks-bjb-dc", new Object[0]));
            // Example: a reply <r><sign>ab c</sign></r> gives ab c, which is encoded as ab+c.
            return URLEncoder.encode(responseStr, "GBK");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析签名失败", "SignHelper_3", "ebg-receipt-banks-bjb-dc", new Object[0]), e);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    @Override
    public String pack() {
        return this.signDate;
    }

    @Override
    public String parse(String responseStr) {
        return getSignDate(responseStr);
    }

    @Override
    public String getConnectionURI() {
        return "";
    }

    @Override
    public Map<String, String> getHttpHeader() {
        Map<String, String> headMap = Maps.newHashMapWithExpectedSize(16);
        headMap.put("User-Agent", "API");
        headMap.put("Content-Length", RequestContextUtils.getRunningParam("length"));
        headMap.put("Content-Type", "INFOSEC_SIGN/1.0");
        return headMap;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


}
