package kd.ebg.receipt.common.entity.biz.detail;

import java.io.Serializable;

/**
 * 交易明细响应内容体
 */
public class DetailResponseBody implements Serializable {
}
