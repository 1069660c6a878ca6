/*
 * Gives each binding operation an integer status: create is 0, band is -1 and normal is 1.
 */
package kd.ebg.receipt.formplugin.constant;

/**
 * 客户号与业务线绑定操作标识
 *
 */
public enum CustomNoOperation {
    create(0),
    band(-1),
    normal(1);


    private Integer statusCode;

    CustomNoOperation(Integer statusCode){
        this.statusCode = statusCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
