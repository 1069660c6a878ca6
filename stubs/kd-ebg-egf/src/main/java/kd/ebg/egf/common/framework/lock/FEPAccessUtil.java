package kd.ebg.egf.common.framework.lock;

/** Stand-in for EBG's front-machine access helpers. */
public class FEPAccessUtil {
    private static final DistributedAccessManager MANAGER = new DistributedAccessManager();

    /** Takes the lock of the bank version's front machine. */
    public static FEPAccess access(String bankVersionID, String key) {
        FEPAccess access = MANAGER.getAccess("", bankVersionID, key);
        access.lock();
        return access;
    }

    public static void release(FEPAccess access) {
        if (access != null) {
            access.release();
        }
    }
}
