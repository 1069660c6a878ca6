package kd.bos.context;

/**
 * Stand-in for Cosmic's request context: the tenant, account and user of the current thread.
 * The host launcher (stubs/cosmic-host) creates it, as Cosmic does for each request or schedule run.
 */
public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private String tenantId;
    private String accountId;
    private String userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    /**
     * No setter exists, so the org id is always 0 in this stub, whereas Cosmic gives the current
     * organisation of the request.
     */
    public long getOrgId() {
        return orgId;
    }
}
