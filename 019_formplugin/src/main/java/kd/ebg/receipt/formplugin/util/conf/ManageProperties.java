/*
 * Holds management settings that Spring binds from configuration keys under the ebg.manage prefix,
 * including a nested cluster endpoint group. As a Spring component, a single instance lives in the
 * application context, and static callers reach it through getInstance instead of constructing
 * their own.
 */
package kd.ebg.receipt.formplugin.util.conf;

import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "ebg.manage")
public class ManageProperties {

    /**
     * Returns the context-managed bean rather than a new object, so callers see the configured
     * values.
     */
    public static ManageProperties getInstance() {
        return SpringContextUtil.getBean(ManageProperties.class);
    }

    /**
     * Plain bean with a no-argument constructor and setters, the shape Spring needs to fill a
     * nested group under ebg.manage.cluster.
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
     * Starts at zero, as does dataCenterID, unless configuration supplies a value.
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
     * Boxed, so it stays null rather than false when nothing sets it.
     */
    private Boolean addUser;

    private String healthURL;

    private String authUserName;

    private String authUserPassword;

    private String metricsURL;

    private String monitorKey = "eb_application.metrics";

    private String customId;

    private boolean ca;

    /**
     * These log paths are relative, so they resolve against the process working directory.
     */
    private String ebgLogPath = "./../../logs/ebg850.log";

    private String facadeLogPath = "./../facade/logs/facade.log";
    private String manageLogPath = "./logs/ebg850manage.log";


    /**
     * Both verify-code switches start enabled.
     */
    private boolean verifyCodeCheck = true;
    private boolean verifyCodeRandom = true;


    private Cluster cluster;

}
