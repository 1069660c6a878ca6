/*
 * Hands out fixed-size thread pools that are cached in a static map, one per key, and creates a
 * pool the first time a key is asked for. The key joins the task type, bank login id, customer id
 * and the request context's account id, with "_" between the parts. For the "create" type the bank
 * login id is left out, so all logins of one customer and account share one pool. Pool size is
 * read from a system property when a pool is created.
 */
package kd.ebg.receipt.business.receipt.framework;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class EBThreadPools {


    private static final String EB = "eb";
    /**
     * Shared by every caller for the life of the class. Entries are never removed, so each
     * distinct key keeps its pool.
     */
    private static final Map<String, ThreadPool> bankThreadPools = new ConcurrentHashMap<String, ThreadPool>(50);
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBThreadPools.class);
    /**
     * Static and overwritten on each pool creation, so a value parsed earlier stays in use when
     * the property is later empty.
     */
    private static int coreThread = 1;

    public static ThreadPool getThreadPool(String type, String bankLoginId, String customId) {
        String telnetId = RequestContext.get().getAccountId();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(EB);
        stringBuilder.append("_");
        stringBuilder.append(type);
        stringBuilder.append("_");
        stringBuilder.append(bankLoginId);
        stringBuilder.append("_");
        stringBuilder.append(customId);
        stringBuilder.append("_");
        stringBuilder.append(telnetId);
        String key = stringBuilder.toString();
        if (Objects.equals(type, "create"))
            key = EB + "_" + type + "_" + customId + "_" + telnetId;
        if (!bankThreadPools.containsKey(key)) {
            // 回单线程数可通过系统属性 receipt.coreThread 设置
            try {
                String coreThreadStr = System.getProperty("receipt.coreThread");
                if (!EBGStringUtils.isEmpty(coreThreadStr)) {
                    // A value of "0" or "-3" is raised to 1. A value like "abc" makes parseInt
                    // throw, and the catch below sets 1.
                    coreThread = Integer.parseInt(coreThreadStr);
                    if (coreThread < 1) {
                        coreThread = 1;
                    }
                }
            } catch (Exception e) {
                coreThread = 1;
            }
            try {
                ThreadPool executor = ThreadPools.newFixedThreadPool(key, coreThread);
                bankThreadPools.put(key, executor);
            } catch (RuntimeException e) {
                logger.error("回单调度创建线程池异常：{}", e.getMessage());
            }
        }
        return bankThreadPools.get(key);
    }

}
