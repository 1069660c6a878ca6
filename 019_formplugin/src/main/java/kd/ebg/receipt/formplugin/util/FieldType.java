/*
 * Maps each dynamic field kind to the input-type string of the matching ConfigInputType constant;
 * UPLOAD has no such constant and carries its own literal.
 */
package kd.ebg.receipt.formplugin.util;

import kd.ebg.egf.common.constant.ConfigInputType;

/**
 * 动态字段类型，名称与配置项的输入类型一致
 */
public enum FieldType {
    TEXT(ConfigInputType.TEXT.getInputType()),
    INTEGER(ConfigInputType.INTEGER.getInputType()),
    UPLOAD("upload"),
    TEXTAREA(ConfigInputType.TEXTAREA.getInputType());

    private final String name;

    FieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
