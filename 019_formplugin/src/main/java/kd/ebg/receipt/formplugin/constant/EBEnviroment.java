/*
 * Holds the environment names prod, dev and test, plus a nested class of deploy mode strings. DEV
 * and DeployMode.Dev both equal "dev".
 */
package kd.ebg.receipt.formplugin.constant;

public interface EBEnviroment {
    String PROD = "prod";

    String DEV = "dev";
    String TEST = "test";

    class DeployMode{
        public static final String Cluster = "cluster";
        public static final String Sentinel = "sentinel";
        public static final String Dev = "dev";
        public static final String Single = "single";
    }
}
