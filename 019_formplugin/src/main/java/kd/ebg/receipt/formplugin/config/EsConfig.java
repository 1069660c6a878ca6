package kd.ebg.receipt.formplugin.config;

/**
 * ES相关配置
 */
public class EsConfig {
}
