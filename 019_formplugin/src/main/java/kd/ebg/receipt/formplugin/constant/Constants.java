/*
 * Shared constants: the UTF-8 charset name, the URL scheme prefix, the path and port separators,
 * and one key name.
 */
package kd.ebg.receipt.formplugin.constant;

/**
 * 常量类（用于存放常用的公共常量）
 *
 */
public interface Constants {

    String ENCODING = "UTF-8";

    String HTTP_PROXY_PREFIX = "http://";

    String SEPERATOR = "/";

    String HTTP_PORT_LINK = ":";

    String DYNAMIC_TICKET = "dynamic_ticket";
}
