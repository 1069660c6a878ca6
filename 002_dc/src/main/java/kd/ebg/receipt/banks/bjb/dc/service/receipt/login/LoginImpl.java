/*
 * Obtains a session id from the bank for later requests. pack builds the logon XML through
 * LoginPacker, signs it through SignHelper and wraps it as a form body, storing its length in the
 * request context. getConnectionFactory then reads that length for Content-Length, and parse hands
 * the reply to LoginParser. configFactoryForSession runs the logon through the shared singleton's
 * doBiz and points a caller's factory at the request servlet, with the returned id appended.
 */
package kd.ebg.receipt.banks.bjb.dc.service.receipt.login;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.bjb.dc.service.receipt.sign.SignHelper;
import kd.ebg.receipt.business.receipt.atom.AbstractLoginImpl;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class LoginImpl extends AbstractLoginImpl {
    EBGLogger log = EBGLogger.getInstance().getLogger(LoginImpl.class);

    public static String LOGIN_URL;

    private static final int SESSION_TIMEOUT = 9 * 60;// 超时时间9*60秒

    static {
        LOGIN_URL = "/servlet/com.bccb.inbs.api.servlet.APISessionReqServlet";
    }


    /**
     * 获取 Token
     */
    public String pack() {
        String requestStr = LoginPacker.packLogin();
        String sign = SignHelper.sign(requestStr);
        String s = "netType=3&reqData=" + sign;
        log.info("北京银行执行登录url:[{}], 请求报文：\n [{}]", LOGIN_URL, s);
        // This write must come after signing, because SignHelper.sign also stores "length" (the
        // unsigned XML length, for its own request). Writing it here replaces that value with the
        // length of the final form body, which is the 18-character prefix plus the signature
        // length.
        RequestContextUtils.setRunningParam("length", Integer.toString(s.length()));
        return s;
    }

    /**
     * 解析token
     */
    public String parse(String loginResData) {
        return LoginParser.parser(loginResData);
    }

    @Override
    public String getConnectionURI() {
        return LOGIN_URL;
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = ConnectionFactory.getInstanceAutoInit();
        connectionFactory.setUri(LOGIN_URL);
        connectionFactory.setHttpHeader("User-Agent", "API");
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        // Depends on pack having run first in the same request context; otherwise the header
        // carries whatever "length" value was stored last.
        connectionFactory.setHttpHeader("Content-Length", RequestContextUtils.getRunningParam("length"));
        return connectionFactory;
    }

    @Override
    public int getTimeout() {
        return SESSION_TIMEOUT;
    }

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built object, so all
     * threads share one LoginImpl.
     */
    private static volatile LoginImpl instance;

    public static LoginImpl getInstance() {
        if (instance == null) {
            synchronized (LoginImpl.class) {
                if (instance == null) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }

    private String getTokenKey() {
        String customID = EBContext.getContext().getCustomID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        // For example, customID C1 and bankLoginID L1 give eb_bjbC1_L1_token, so there is one key
        // per customer and bank login.
        return "eb_bjb" + customID + "_" + bankLoginID + "_token";
    }

    public void configFactoryForSession(ConnectionFactory connectionFactory, boolean needNew) {
        try {
            connectionFactory.setHttpHeader("User-Agent", "API");
            connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
            String dse_sessionId = this.getSession(needNew);
            connectionFactory.setUri("/servlet/com.bccb.inbs.api.servlet.APIReqServlet" + "?dse_sessionId=" + dse_sessionId);
        } catch (EBServiceException e) {
            // Only EBServiceException is rewrapped with a retry message; other runtime exceptions
            // pass through unchanged.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("登录获取dse_sessionId失败,请重试", "LoginImpl_0", "ebg-receipt-banks-bjb-dc", new Object[0]), e);
        }
    }

    /**
     * acquire dse_sessionId
     */
    private String getSession() {
        return getSession(false);
    }

    private String getSession(boolean newSession) {
        if (newSession) {
            this.clearToken();
        }
        LoginImpl instance = LoginImpl.getInstance();
        String session = instance.doBiz();
        return session;
    }

    public void clearToken() {
        CosmicCache.delete(this.getTokenKey());
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

}
