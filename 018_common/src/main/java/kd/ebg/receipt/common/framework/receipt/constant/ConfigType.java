/*
 * Sorts configuration into kinds. Each kind pairs a type name with a flag that isBasedOnContext
 * reports.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

/**
 * description:
 *  表示参数配置种类。
 */
public enum ConfigType {

    /*
     * 银企对接系统自身的变量定义
     */
    SYSTEM("system", false),

    /*
     * 登录类型的变量定义
     */
    BANKLOGIN("banklogin", true),

    /*
     * Ftp类型的变量定义
     */
    BANKFTP("bankftp", true),

    /*
     * 账户类型的变量定义
     */
    BANKACCOUNT("bankaccount", true),

    /*
     * 全局账户类型的变量定义
     */
    GLOBALACCOUNT("globalaccount", true),

    /*
     * 业务类型的变量定义
     */
    BANKBUSINESS("bankbusiness",false),

    ;

    private String typeName;
    /**
     * The flag is true for BANKLOGIN, BANKFTP, BANKACCOUNT and GLOBALACCOUNT, and false for SYSTEM
     * and BANKBUSINESS, which ReceiptSystemProperties uses for its SYSTEM type.
     */
    private boolean contexted;

    ConfigType(String typeName, boolean contexted) {
        this.typeName = typeName;
        this.contexted = contexted;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isBasedOnContext() {
        return contexted;
    }
}
