/*
 * Holds one routing rule as three plain strings: the name of the field to inspect, the value to
 * compare against, and the name of the match type. No validation happens here, so any of them may
 * be null.
 */
package kd.ebg.receipt.common.framework.route;

public class RouteMeta {

    private String matchFieldName;
    private String matchFieldValue;

    private String matchType;

    public String getMatchFieldName() {
        return matchFieldName;
    }

    public void setMatchFieldName(String matchFieldName) {
        this.matchFieldName = matchFieldName;
    }

    public String getMatchFieldValue() {
        return matchFieldValue;
    }

    public void setMatchFieldValue(String matchFieldValue) {
        this.matchFieldValue = matchFieldValue;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }
}
