/*
 * Gives six common fields the positions 0 to 5.
 */
package kd.ebg.receipt.formplugin.plugin.common;

public enum CommonFieldIndexEnum {
    accNo(0),
    oppAccNo(1),
    transDate(2),
    Amount(3),
    cdFlag(4),
    serialNo(5);

    int index;

    public int getIndex() {
        return index;
    }

    /**
     * Enum constants are singletons, so a new index is seen by every caller.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    CommonFieldIndexEnum(int index) {
        this.index = index;
    }

    /**
     * Exact, case-sensitive name match: "Amount" finds the constant, while "amount" or null
     * returns null.
     */
    public static CommonFieldIndexEnum getCompareEnumByName(String name) {
        for (CommonFieldIndexEnum item : values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
