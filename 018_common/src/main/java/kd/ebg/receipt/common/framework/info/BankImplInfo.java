/*
 * A plain holder of four strings (bizCode, bizDesc, className and developer) with one getter and
 * one setter each. There are no checks, so every field stays null until it is set.
 */
package kd.ebg.receipt.common.framework.info;

public class BankImplInfo {
    private String bizCode;
    private String bizDesc;
    private String className;
    private String developer;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }
}
