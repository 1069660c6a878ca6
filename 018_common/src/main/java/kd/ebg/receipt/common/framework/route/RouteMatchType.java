/*
 * Defines string matching rules for routing: each constant pairs a code name, a localized label
 * and a predicate that compares a configured matchValue with a candidate string. match delegates
 * to the stored predicate, and getMatchType resolves a constant from its code name, its localized
 * label or its enum name.
 */
package kd.ebg.receipt.common.framework.route;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StrUtil;

public enum RouteMatchType {

    /**
     * Every predicate first requires both strings to pass StrUtil.isNotBlank and then tests the
     * candidate against matchValue; for example, START_WITH with matchValue "62" accepts "6222"
     * but rejects "1622".
     */
    EQUALS("equals", new MultiLangEnumBridge("相等", "RouteMatchType_0", "ebg-receipt-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && matchValue.equals(toMatchedStr)),
    START_WITH("startWith", new MultiLangEnumBridge("前缀", "RouteMatchType_1", "ebg-receipt-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && toMatchedStr.startsWith(matchValue)),
    END_WITH("endWith", new MultiLangEnumBridge("后缀", "RouteMatchType_2", "ebg-receipt-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && toMatchedStr.endsWith(matchValue)),
    CONTAINS("contains", new MultiLangEnumBridge("包含", "RouteMatchType_3", "ebg-receipt-common"),
            (matchValue, toMatchedStr) -> (StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && toMatchedStr.contains(matchValue)));

    private RouteMatch match;
    private String matchTypeName;
    private MultiLangEnumBridge matchTypeNameCN;

    RouteMatchType(String matchTypeName, MultiLangEnumBridge matchTypeNameCN, RouteMatch match) {
        this.matchTypeNameCN = matchTypeNameCN;
        this.matchTypeName = matchTypeName;
        this.match = match;
    }

    public boolean match(String matchValue, String toMatchedStr) {
        return match.match(matchValue, toMatchedStr);
    }

    public String getMatchTypeName() {
        return matchTypeName;
    }

    public String getMatchTypeNameCN() {
        // The label is loaded on each call through MultiLangEnumBridge, so the result is the
        // localized text.
        return matchTypeNameCN.loadKDString();
    }

    /**
     * Compares the code name and localized label exactly and the enum name case-insensitively,
     * returning the first hit in declaration order. An unmatched name throws NullPointerException
     * whose message joins the localized prefix and the input.
     */
    public static RouteMatchType getMatchType(String matchTypeName) {
        for (RouteMatchType type : RouteMatchType.values()) {
            if (type.matchTypeName.equals(matchTypeName)
                    || type.matchTypeNameCN.loadKDString().equals(matchTypeName)
                    || type.name().equalsIgnoreCase(matchTypeName)
            ) {
                return type;
            }
        }
        throw new NullPointerException(new MultiLangEnumBridge("不支持的路由匹配类型 : ", "RouteMatchType_4",
                "ebg-receipt-common") + matchTypeName);
    }

    /**
     * Functional interface used by each constant's lambda; it is package-private, so only the
     * enum's own match method exposes it.
     */
    @FunctionalInterface
    interface RouteMatch {
        boolean match(String matchValue, String toMatchedStr);
    }

}
