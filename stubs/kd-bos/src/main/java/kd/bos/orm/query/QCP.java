package kd.bos.orm.query;

/** Stand-in for Cosmic's filter comparison operators. */
public class QCP {
    /**
     * Cosmic's QCP has more operators than these, such as not_in and is_null.
     */
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_than = ">";
    public static final String large_equals = ">=";
    public static final String less_than = "<";
    public static final String less_equals = "<=";
    public static final String in = "in";
    public static final String like = "like";
}
