package kd.ebg.receipt.common.entity.biz.detail;

import java.io.Serializable;

/**
 * 交易明细请求内容体
 */
public class DetailRequestBody implements Serializable {
}
