/*
 * Turns the bank's logon reply into a session id. The reply is a session id, a vertical bar, then
 * GB18030 XML, possibly wrapped in double quotes. The XML's return code must be 0 before the text
 * ahead of the bar is returned.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.login;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.bjb.dc.service.util.ParserUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.jdom2.Element;

public class LoginParser {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(LoginParser.class);


    public static String parser(String loginResData) {
        logger.info("北京银行获取session接口响应报文：{}", loginResData);
        // Example: a reply "S1|<x/>" loses its quotes and becomes S1|<x/>. A string that starts
        // with a quote but does not end with one is left unchanged.
        if (loginResData.startsWith("\"") && loginResData.endsWith("\"")) {
            loginResData = loginResData.substring(1, loginResData.length() - 1);
        }
        // Only the first bar splits the reply; if there is no bar, the check fails with
        // IllegalArgumentException.
        int barIndex = loginResData.indexOf("|");
        Preconditions.checkArgument(barIndex >= 0, ResManager.loadKDString("登录交易出现异常，银行未返回约定格式数据", "LoginParser_0", "ebg-receipt-banks-bjb-dc", new Object[0]));


        Element root = JDomUtils.string2Root(loginResData.substring(barIndex + 1), "GB18030");
        BankResponse bankResponse = ParserUtil.parserRep(root);
        Preconditions.checkArgument("0".equalsIgnoreCase(bankResponse.getResponseCode()),
                String.format(ResManager.loadKDString("登录交易出现异常，银行返回码：[%1$s],错误信息：[%2$s]", "LoginParser_2", "ebg-receipt-banks-bjb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));

        String session = loginResData.substring(0, barIndex);
        logger.info("本次获得session:[{}]", session);
        return session;
    }


}
