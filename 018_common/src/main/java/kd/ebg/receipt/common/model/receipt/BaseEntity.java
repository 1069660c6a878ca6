package kd.ebg.receipt.common.model.receipt;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {
}
