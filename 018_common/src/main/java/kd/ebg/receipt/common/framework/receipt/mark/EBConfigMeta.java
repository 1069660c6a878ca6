/*
 * Interface that exposes the same two values as EBConfigMarkType: the config type and the bank
 * version ID.
 */
package kd.ebg.receipt.common.framework.receipt.mark;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;

/**
 * @desciption 配置元数据
 **/
public interface EBConfigMeta {

    ConfigType configType();

    String bankVersionID();

}
