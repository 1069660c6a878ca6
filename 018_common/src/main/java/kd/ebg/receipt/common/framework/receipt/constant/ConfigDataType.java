/*
 * Lists the widget kinds a configuration entry can use, each paired with the lowercase text that
 * getName returns.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

/**
 * description:
 * 配置信息的组件类型。
 * 目前框架提供了如下几种
 *
 */
public enum ConfigDataType {

    TEXT("text"),
    PASSWORD("password"),
    CHECKBOX("checkbox"),
    /**
     * The constant is spelled OPTON, but its name text is "option", so lookups by getName must use
     * "option".
     */
    OPTON("option"),
    CRONCHOOSER("cronchooser"),
    FILECHOOSER("filechooser"),
    TEXTAREA("textarea");

    private String name;

    ConfigDataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
