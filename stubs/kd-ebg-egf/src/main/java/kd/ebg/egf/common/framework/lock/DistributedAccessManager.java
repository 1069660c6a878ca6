package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/** Stand-in for EBG's distributed locks: one lock per tenant, bank version and key, within this process. */
public class DistributedAccessManager {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    public FEPAccess getAccess(String customID, String bankVersionID, String key) {
        return new FEPAccess(LOCKS.computeIfAbsent(customID + "/" + bankVersionID + "/" + key, k -> new ReentrantLock()));
    }
}
