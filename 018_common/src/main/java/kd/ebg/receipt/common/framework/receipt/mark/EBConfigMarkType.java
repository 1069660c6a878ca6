/*
 * Annotation on types, kept at runtime, that tags a class with a configuration type and a bank
 * version ID.
 */
package kd.ebg.receipt.common.framework.receipt.mark;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;

/**
 * @desciption 配置类型
 **/
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface EBConfigMarkType {

    // Defaults to BANKLOGIN when it is not set.
    ConfigType configType() default ConfigType.BANKLOGIN;

    // Empty by default.
    String bankVersionID() default "";

}
