package kd.ebg.egf.common.entity.exception;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for EBG's exception governance rule: a message pattern and the text that replaces it. */
public class ExceptionGov {
    private String pattern;
    private String value;

    public static ExceptionGov transFromDObject(DynamicObject object) {
        ExceptionGov gov = new ExceptionGov();
        gov.pattern = object.getString("pattern");
        gov.value = object.getString("value");
        return gov;
    }

    public String getPattern() {
        return pattern;
    }

    public String getValue() {
        return value;
    }
}
