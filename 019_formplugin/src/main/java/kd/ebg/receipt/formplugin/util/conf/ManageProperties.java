/*
 * Holds the settings bound from keys under the "ebg.manage" prefix. Spring Boot creates one bean
 * of this class and fills each field through its setter when a matching key is present. A nested
 * Cluster object is filled from keys under "ebg.manage.cluster". Fields with initializers keep
 * those defaults when no key is given; the others stay null, zero or false. Code that is not
 * injected reaches the bound bean through getInstance.
 */
package kd.ebg.receipt.formplugin.util.conf;

import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "ebg.manage")
public class ManageProperties {

    /**
     * Looks the bean up in the Spring context on every call rather than caching it, so it returns
     * bound values only once the context has been built and holds this bean.
     */
    public static ManageProperties getInstance() {
        return SpringContextUtil.getBean(ManageProperties.class);
    }

    /**
     * The binder needs the public no-argument constructor and the setters to create this object
     * and fill it from keys such as "ebg.manage.cluster.host". If no cluster key is configured,
     * the outer cluster field stays null, and port is 0 when only host or resource is set.
     */
    public static class Cluster {
        private String host;

        private int port;

        private String resource;

        public Cluster() {
        }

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
     * Stays 0 unless a key overrides it, and the same holds for dataCenterID below.
     */
    private long workerID = 0L;


    private long dataCenterID = 0L;


    private String serviceAddress;

    private int servicePort;

    private String infoAddress;

    private int infoPort;

    private String serviceURL;

    private String manageURL;

    private String infoURL;

    /**
     * Uses the Boolean wrapper, so it stays null when unset, unlike the primitive flags that fall
     * back to false. Unboxing it into a boolean without a null check throws a
     * NullPointerException.
     */
    private Boolean addUser;

    private String healthURL;

    private String authUserName;

    private String authUserPassword;

    private String metricsURL;

    /**
     * This default is used whenever no monitor key is configured.
     */
    private String monitorKey = "eb_application.metrics";

    private String customId;

    private boolean ca;

    /**
     * These log paths are relative, so they resolve against the JVM's working directory. For
     * example, the manage log default points to logs/ebg850manage.log under the directory the
     * process was started from.
     */
    private String ebgLogPath = "./../../logs/ebg850.log";

    private String facadeLogPath = "./../facade/logs/facade.log";
    private String manageLogPath = "./logs/ebg850manage.log";


    /**
     * Both verify-code flags start as true, so a key must set them to false to switch them off.
     */
    private boolean verifyCodeCheck = true;
    private boolean verifyCodeRandom = true;


    /**
     * This object is replaced as a whole when it is bound, and setCluster with null clears it.
     */
    private Cluster cluster;

    public long getWorkerID() {
        return workerID;
    }

    public void setWorkerID(long workerID) {
        this.workerID = workerID;
    }

    public long getDataCenterID() {
        return dataCenterID;
    }

    public void setDataCenterID(long dataCenterID) {
        this.dataCenterID = dataCenterID;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public String getInfoAddress() {
        return infoAddress;
    }

    public void setInfoAddress(String infoAddress) {
        this.infoAddress = infoAddress;
    }

    public int getInfoPort() {
        return infoPort;
    }

    public void setInfoPort(int infoPort) {
        this.infoPort = infoPort;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getManageURL() {
        return manageURL;
    }

    public void setManageURL(String manageURL) {
        this.manageURL = manageURL;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public void setInfoURL(String infoURL) {
        this.infoURL = infoURL;
    }

    /**
     * This returns null, not false, when the key was never configured.
     */
    public Boolean getAddUser() {
        return addUser;
    }

    public void setAddUser(Boolean addUser) {
        this.addUser = addUser;
    }

    public String getHealthURL() {
        return healthURL;
    }

    public void setHealthURL(String healthURL) {
        this.healthURL = healthURL;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthUserPassword() {
        return authUserPassword;
    }

    public void setAuthUserPassword(String authUserPassword) {
        this.authUserPassword = authUserPassword;
    }

    public String getMetricsURL() {
        return metricsURL;
    }

    public void setMetricsURL(String metricsURL) {
        this.metricsURL = metricsURL;
    }

    public String getMonitorKey() {
        return monitorKey;
    }

    public void setMonitorKey(String monitorKey) {
        this.monitorKey = monitorKey;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * The "is" prefix still lets the binder match this to the plain property name "ca".
     */
    public boolean isCa() {
        return ca;
    }

    public void setCa(boolean ca) {
        this.ca = ca;
    }

    public String getEbgLogPath() {
        return ebgLogPath;
    }

    public void setEbgLogPath(String ebgLogPath) {
        this.ebgLogPath = ebgLogPath;
    }

    public String getFacadeLogPath() {
        return facadeLogPath;
    }

    public void setFacadeLogPath(String facadeLogPath) {
        this.facadeLogPath = facadeLogPath;
    }

    public String getManageLogPath() {
        return manageLogPath;
    }

    public void setManageLogPath(String manageLogPath) {
        this.manageLogPath = manageLogPath;
    }

    public boolean isVerifyCodeCheck() {
        return verifyCodeCheck;
    }

    public void setVerifyCodeCheck(boolean verifyCodeCheck) {
        this.verifyCodeCheck = verifyCodeCheck;
    }

    public boolean isVerifyCodeRandom() {
        return verifyCodeRandom;
    }

    public void setVerifyCodeRandom(boolean verifyCodeRandom) {
        this.verifyCodeRandom = verifyCodeRandom;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

}
