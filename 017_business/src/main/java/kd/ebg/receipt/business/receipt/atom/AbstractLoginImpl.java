/*
 * Gets a bank login token that all nodes share, and logs in only when no token is cached. doBiz
 * reads the token from CosmicCache under a key built from the context's custom ID and bank login
 * ID. On a miss, one caller takes a distributed lock, runs login() and caches the result for
 * getTimeout() seconds, while callers that miss the lock poll the cache. login() chains the
 * subclass's pack, an exchange connection and the subclass's parse, and sets the context process
 * flag at each stage. clearToken deletes the entry, so the next doBiz logs in again.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public abstract class AbstractLoginImpl extends AbstractBankXmlImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractLoginImpl.class);

    public String doBiz() {
        String key = getTokenKey();
        String cache_token = CosmicCache.get(key);
        // A cache hit here skips all locking, and the cached token is returned directly at the
        // end.
        if (StringUtils.isEmpty(cache_token)) {
            DLock lock = DLock.create(key,
                    ResManager.loadKDString("前置机（签到）分布式锁", "AbstractLoginImpl_0", "ebg-receipt-business", new Object[0]));
            boolean isLock = false;
            try {
                // tryLock does not wait, so exactly one branch runs: the lock holder logs in, and
                // everyone else falls to the polling loop.
                isLock = lock.tryLock();
                if (isLock) {
                    // The cache is read again under the lock because another holder may have
                    // stored a token between the first read and acquiring the lock.
                    cache_token = CosmicCache.get(key);
                    if (cache_token == null) {
                        cache_token = login();
                        // The token expires after getTimeout() seconds. The freshly obtained token
                        // is returned either way, whatever the put does with an existing entry.
                        CosmicCache.putIfAbsentWithExpire(key, cache_token, getTimeout(), TimeUnit.SECONDS);
                    }
                } else {
                    // The wait budget is 3 minutes, or 180000 ms, spent in 700 ms steps. time
                    // takes the values 180000, 179300, …, 100 on the 258 passes, then drops to
                    // -600 and the loop ends.
                    long time = 3 * 60 * 1000L;
                    while (time >= 0) {
                        cache_token = CosmicCache.get(key);
                        if (cache_token != null) {
                            break;
                        }
                        time -= 700L;
                        Thread.sleep(700L);
                    }
                    // time is negative only when polling ran out. A break after finding a token
                    // leaves it at zero or above.
                    if (time < 0) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行token为空，请重新发起请求", "AbstractLoginImpl_1", "ebg-receipt-business", new Object[0]));
                    }
                }
            } catch (Exception e) {
                logger.error(String.format("获取银行token出现异常，%s", e.getMessage()));
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            } finally {
                // Only a caller that acquired the lock releases it, even when login or caching
                // threw.
                if (isLock) {
                    lock.unlock();
                }
            }
        }
        return cache_token;
    }

    /**
     * Each custom ID and bank login pair gets its own token entry, so different logins never share
     * a token.
     */
    private String getTokenKey() {
        String customID = EBContext.getContext().getCustomID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        return "eb_" + customID + "_" + bankLoginID + "_token";
    }

    /**
     * 获取tokenId
     */
    private String login() {
        try {
            // The process flag records how far login got when an exception is stored on the
            // context at the catch below.
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PACK);
            String rqstStr = pack();
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            logger.info("银行执行登录[url:" + conn.getUrl() + "], 请求报文：\n" + rqstStr);
            openConnection(conn);
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTED);
            // The request is written fully before the response stream is opened, and
            // try-with-resources closes both streams.
            try (OutputStream outputStream = conn.getOutputStream()) {
                send(outputStream, rqstStr);
                try (InputStream inputStream = conn.getInputStream()) {
                    String rspStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PARSE);
                    String token = parse(rspStr);
                    return token;
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    /**
     * 登录过程要处理的流程
     */
    public abstract String pack();

    /**
     * 登录过程要处理的流程
     */
    public abstract String parse(String responseStr);

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        String uri = getConnectionURI();
        // An empty subclass URI leaves the factory's own default address in place.
        if (StringUtils.isNotEmpty(uri)) {
            factory.setUri(uri);
        }
        return factory;
    }

    @Override
    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public abstract String getConnectionURI();

    /**
     * The value is in seconds and is used only as the cache expiry of the token.
     */
    public abstract int getTimeout();

    public void clearToken(){
        CosmicCache.delete(getTokenKey());
    }
}
