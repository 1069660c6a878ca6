/*
 * Annotation on fields, kept at runtime so reflection can read it, that describes one
 * configuration item: its code, label, data type, default, options, validation expression and
 * display order.
 */
package kd.ebg.receipt.common.framework.receipt.mark;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;

/**
 * @desciption 配置标识
 **/
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EBConfigMark {

    /**数据枚举类名*/
    String optionClass() default "";

    /**枚举值*/
    String[] optionValues() default {""};

    /**字段类型*/
    ConfigDataType dataType() default ConfigDataType.TEXT;

    /**字段编码*/
    String configName() default "";

    /**字段名称*/
    String name() default "";

    /**字段默认值*/
    String defaultValue() default "";

    /**字段描述*/
    String desc() default "";

    /**帮助说明*/
    String returnTip() default "";

    /**校验表达式*/
    String checkExp() default "";

    /**字段排序*/
    int orderFlag() default -1;

    // Defaults to false, so a field is optional unless it is marked otherwise.
    boolean required() default false;

    // This is a string, not a boolean, and its default is the text "false".
    String readonly() default "false";

    // Fields are shown unless this is set to false.
    boolean show() default true;

}
