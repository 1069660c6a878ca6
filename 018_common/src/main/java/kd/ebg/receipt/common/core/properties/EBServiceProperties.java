/*
 * Holds the service's tunable settings, which Spring Boot binds through the setters from
 * properties under the ebservice prefix. The class is also a JMX managed resource, so getters and
 * setters marked as managed operations can be read or changed while the service runs, and later
 * readers of the bean see the new value. Other code reaches the same bean through getInstance.
 * Nested Fabric, Cluster and DubboProp classes group related settings; unconfigured fields keep
 * the initial values given here, or Java's zero, false or null.
 */
package kd.ebg.receipt.common.core.properties;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.stereotype.Component;

/**
 * 配置参数类
 */

@ConfigurationProperties(prefix = "ebservice")
@Component
@ManagedResource // 引入@ManagedResource注解
public class EBServiceProperties {

    /**
     * Fetches the Spring-managed bean from SpringContextUtil instead of constructing one, so the
     * result carries the bound and JMX-adjusted values rather than only the defaults written
     * below.
     */
    public static EBServiceProperties getInstance() {
        return SpringContextUtil.getBean(EBServiceProperties.class);
    }

    private int workerID = 0; // 服务器ID

    public int getWorkerID() {
        return workerID;
    }

    public void setWorkerID(int workerID) {
        this.workerID = workerID;
    }

    public int getDataCenterID() {
        return dataCenterID;
    }

    public void setDataCenterID(int dataCenterID) {
        this.dataCenterID = dataCenterID;
    }

    private int dataCenterID = 0;// 数据中心ID
    /**
     * detailSyncDays defaults to 3 and can also be changed at runtime through the managed getter
     * and setter further down.
     */
    private int detailSyncDays = 3;

    /**
     * Without configuration monitorPeriod stays 0, as does every other primitive field here that
     * has no initializer; booleans such as ca, tokenAuth and paySign start as false.
     */
    private int monitorPeriod; // 监控统计间隔
    private String monitorKey = "eb_application.metrics";// 监控统计日志关键字

    // 处理器配置文件
    private String handlerConfigFile = "./config/handlerReceipt.json";
    /**
     * The default handler file is given as a relative path under ./config and is paired with a
     * UTF-8 charset default; the ebservice properties can override both.
     */
    private String handlerConfigFileCharset = "UTF-8";

    /**
     * eventMaxSize defaults to 100, and eventThreadSize, described as the receipt-push thread
     * count, defaults to 2.
     */
    private int eventMaxSize = 100;
    private int eventThreadSize = 2;// 回单推送处理线程数

    private boolean ca;// 是否启用CA
    private boolean tokenAuth;// 是否启用token限流

    private boolean paySign; // 是否打印分割线接口监控
    private long timeLimit;// 时间限流，单位秒
    private boolean timeLimitCheck;// 是否启动账号限流
    /**
     * The tolerance is held in milliseconds (2 * 1000 = 2000), while timeLimit above is described
     * in seconds, so compare the two only after converting.
     */
    private long timeTolerate = 2 * 1000; // 默认2 * 1000毫秒 = 2秒

    // dubbo provider配置
    private DubboProp dubbo;

    // CB Fabric 配置
    private Fabric fabric = new Fabric();
    // 认证完后的有效期(秒)
    private long authExpire = 1201L;
    //回单推送时间期限(天)过期时间
    private long detailExpire = 30L;
    //回单推送分页大小过期时间
    private long detailPagingExpire = 30 * 60L;
    //回单推送时间区间过期时间
    private long detailSyncPeriodExpire = 5 * 60L;
    //回单推送如果没有锁释放，请求等待时间
    private long detailWaittingLock = 90L;
    // 对称密钥(秒)
    private long publicKeyExpire = 5 * 60L;
    //银行机构和币种关系查询缓存时间
    private long bankCurrencyExpire = 10L;
    //银行币种和ISO币种关系查询缓存时间
    private long isoCurrencyExpire = 10L;
    // 是否集群模式
    private Cluster cluster;

    /**
     * Defaults of the fields above: authExpire 1201, detailExpire 30, detailPagingExpire 30 * 60 =
     * 1800, detailSyncPeriodExpire 5 * 60 = 300, detailWaittingLock 90, publicKeyExpire 5 * 60 =
     * 300 (five minutes, per its seconds note), and both currency cache times 10; fabric starts as
     * an empty Fabric, while dubbo and cluster stay null unless bound.
     */
    @ManagedOperation
    public long getDetailWaittingLock() {
        return detailWaittingLock;
    }

    /**
     * The boxed Long argument is unboxed into the primitive field when it is assigned.
     */
    @ManagedOperation
    public void setDetailWaittingLock(Long detailWaittingLock) {
        this.detailWaittingLock = detailWaittingLock;
    }

    /**
     * paySign is a managed operation, so the flag described as toggling separator lines in
     * interface monitoring can be switched over JMX without a restart.
     */
    @ManagedOperation
    public boolean getPaySign() {
        return paySign;
    }

    @ManagedOperation
    public void setPaySign(boolean paySign) {
        this.paySign = paySign;
    }


    /**
     * fabric配置
     */
    public static class Fabric {
        /**
         * fabricSign defaults to false; the URL, login and password fields stay null until they
         * are configured under the fabric sub-key.
         */
        private boolean fabricSign;
        private String fabricBaseUrl;
        private String fabricAuthUrl;
        private String fabricPutUrl;
        private String fabricValidateUrl;
        private String fabricLogin;
        private String fabricPass;

        public boolean isFabricSign() {
            return fabricSign;
        }

        public void setFabricSign(boolean fabricSign) {
            this.fabricSign = fabricSign;
        }

        public String getFabricBaseUrl() {
            return fabricBaseUrl;
        }

        public void setFabricBaseUrl(String fabricBaseUrl) {
            this.fabricBaseUrl = fabricBaseUrl;
        }

        public String getFabricAuthUrl() {
            return fabricAuthUrl;
        }

        public void setFabricAuthUrl(String fabricAuthUrl) {
            this.fabricAuthUrl = fabricAuthUrl;
        }

        public String getFabricPutUrl() {
            return fabricPutUrl;
        }

        public void setFabricPutUrl(String fabricPutUrl) {
            this.fabricPutUrl = fabricPutUrl;
        }

        public String getFabricValidateUrl() {
            return fabricValidateUrl;
        }

        public void setFabricValidateUrl(String fabricValidateUrl) {
            this.fabricValidateUrl = fabricValidateUrl;
        }

        public String getFabricLogin() {
            return fabricLogin;
        }

        public void setFabricLogin(String fabricLogin) {
            this.fabricLogin = fabricLogin;
        }

        public String getFabricPass() {
            return fabricPass;
        }

        public void setFabricPass(String fabricPass) {
            this.fabricPass = fabricPass;
        }
    }

    /**
     * 是否集群环境配置
     */
    public static class Cluster {
        private String host;
        private int port;
        private String resource;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }


    /**
     * Group and version for the dubbo provider stay null until set, and the outer dubbo field
     * itself starts null, so callers of getDubbo must expect null.
     */
    public static class DubboProp {
        private String group;
        private String version;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    @ManagedOperation
    public boolean getCa() {
        return ca;
    }

    @ManagedOperation
    public void setCa(boolean ca) {
        this.ca = ca;
    }

    @ManagedOperation
    public int getDetailSyncDays() {
        return detailSyncDays;
    }

    @ManagedOperation
    public void setDetailSyncDays(int detailSyncDays) {
        this.detailSyncDays = detailSyncDays;
    }

    /**
     * monitorPeriod and monitorKey can both be adjusted over JMX; the key defaults to
     * eb_application.metrics, described as the keyword for monitoring log lines.
     */
    @ManagedOperation
    public int getMonitorPeriod() {
        return monitorPeriod;
    }

    @ManagedOperation
    public void setMonitorPeriod(int monitorPeriod) {
        this.monitorPeriod = monitorPeriod;
    }

    @ManagedOperation
    public String getMonitorKey() {
        return monitorKey;
    }

    @ManagedOperation
    public void setMonitorKey(String monitorKey) {
        this.monitorKey = monitorKey;
    }

    /**
     * The handler file path and charset, dubbo, fabric, the event sizes and authExpire have plain
     * accessors without the managed annotation, so they are set by property binding or direct
     * calls, not through JMX.
     */
    public String getHandlerConfigFile() {
        return handlerConfigFile;
    }

    public void setHandlerConfigFile(String handlerConfigFile) {
        this.handlerConfigFile = handlerConfigFile;
    }

    public String getHandlerConfigFileCharset() {
        return handlerConfigFileCharset;
    }

    public void setHandlerConfigFileCharset(String handlerConfigFileCharset) {
        this.handlerConfigFileCharset = handlerConfigFileCharset;
    }

    public DubboProp getDubbo() {
        return dubbo;
    }

    public void setDubbo(DubboProp dubbo) {
        this.dubbo = dubbo;
    }

    /**
     * getFabric is never null unless setFabric is given null, because the field starts as a new
     * Fabric; setFabric replaces the whole object rather than merging its fields.
     */
    public Fabric getFabric() {
        return fabric;
    }

    public void setFabric(Fabric fabric) {
        this.fabric = fabric;
    }

    public int getEventMaxSize() {
        return eventMaxSize;
    }

    public void setEventMaxSize(int eventMaxSize) {
        this.eventMaxSize = eventMaxSize;
    }

    public int getEventThreadSize() {
        return eventThreadSize;
    }

    public void setEventThreadSize(int eventThreadSize) {
        this.eventThreadSize = eventThreadSize;
    }

    public long getAuthExpire() {
        return authExpire;
    }

    public void setAuthExpire(long authExpire) {
        this.authExpire = authExpire;
    }


    /**
     * tokenAuth, timeLimit and timeLimitCheck are the limiting switches: token limiting, a time
     * window in seconds and account limiting, all false or zero by default.
     */
    @ManagedOperation
    public boolean getTokenAuth() {
        return tokenAuth;
    }


    @ManagedOperation
    public long getTimeLimit() {
        return timeLimit;
    }

    @ManagedOperation
    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    @ManagedOperation
    public void setTokenAuth(boolean tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    @ManagedOperation
    public boolean isTimeLimitCheck() {
        return this.timeLimitCheck;
    }

    @ManagedOperation
    public void setTimeLimitCheck(boolean timeLimitCheck) {
        this.timeLimitCheck = timeLimitCheck;
    }

    /**
     * Returns the primitive detailExpire boxed as a Long, while the setter takes a primitive long.
     */
    @ManagedOperation
    public Long getDetailExpire() {
        return detailExpire;
    }

    @ManagedOperation
    public void setDetailExpire(long detailExpire) {
        this.detailExpire = detailExpire;
    }

    /**
     * detailPagingExpire defaults to 1800; detailSyncPeriodExpire, at 300, has a managed getter
     * but no setter in this class, so JMX can read it but not change it.
     */
    @ManagedOperation
    public long getDetailPagingExpire() {
        return detailPagingExpire;
    }

    @ManagedOperation
    public void setDetailPagingExpire(long detailPagingExpire) {
        this.detailPagingExpire = detailPagingExpire;
    }

    @ManagedOperation
    public long getPublicKeyExpire() {
        return publicKeyExpire;
    }

    @ManagedOperation
    public void setPublicKeyExpire(long publicKeyExpire) {
        this.publicKeyExpire = publicKeyExpire;
    }

    /**
     * timeTolerate is read and written in milliseconds; setting it to 2000 restores the two-second
     * default.
     */
    @ManagedOperation
    public long getTimeTolerate() {
        return timeTolerate;
    }

    @ManagedOperation
    public void setTimeTolerate(long timeTolerate) {
        this.timeTolerate = timeTolerate;
    }

    /**
     * Cache times for the bank-institution-to-currency and bank-currency-to-ISO lookups both
     * default to 10; their unit is not stated.
     */
    @ManagedOperation
    public long getBankCurrencyExpire() {
        return bankCurrencyExpire;
    }

    @ManagedOperation
    public void setBankCurrencyExpire(long bankCurrencyExpire) {
        this.bankCurrencyExpire = bankCurrencyExpire;
    }

    @ManagedOperation
    public long getIsoCurrencyExpire() {
        return isoCurrencyExpire;
    }

    @ManagedOperation
    public void setIsoCurrencyExpire(long isoCurrencyExpire) {
        this.isoCurrencyExpire = isoCurrencyExpire;
    }

    @ManagedOperation
    public long getDetailSyncPeriodExpire() {
        return detailSyncPeriodExpire;
    }

    @ManagedOperation
    public void installHandler(String key) {
        if (StrUtil.isNotBlank(key)) {
            JSONObject params = new JSONObject();
            params.put("key", key);
        }
    }

    @ManagedOperation
    public void uninstallHandler(String key) {
        if (StrUtil.isNotBlank(key)) {
            JSONObject params = new JSONObject();
            params.put("key", key);
        }
    }
}
