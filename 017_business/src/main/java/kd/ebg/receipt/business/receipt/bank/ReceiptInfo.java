package kd.ebg.receipt.business.receipt.bank;

import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;

/**
 * 回单信息：回单查询实现返回的一张回单，与返回给客户端的回单明细字段相同
 */
public class ReceiptInfo extends ReceiptDetail {
}
