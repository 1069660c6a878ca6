package kd.ebg.receipt.common.core.constant;

/**
 * 电子银行常量类
 */
public interface EBConstant {

    /**
     * Interface fields are compile-time constants, so callers inline this value and must be
     * recompiled when it changes.
     */
    String version = "8.5.0"; // 版本号

    String mode_single = "single"; // 单体模式
    String mode_cluster = "cluster"; // 集群模式
    String mode_beta = "beta"; // beta模式
    String mode_dev = "dev"; // 微服务开发模式
    String mode_prod = "prod"; // 微服务生产模式
    String mode_sentinel = "sentinel"; // 哨兵模式

    String ENCODING = "UTF-8"; //默认使用UTF-8字符集

    String SEPARATOR = "-";

    //分页场景下总页数
    String TOTALNUM = "totalNum";


}
