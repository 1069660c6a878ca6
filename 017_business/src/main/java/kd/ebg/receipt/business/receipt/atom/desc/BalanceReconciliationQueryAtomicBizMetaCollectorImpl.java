/*
 * Registers one business descriptor that links IBalanceReconciliationQuery to category
 * "reconciliation" and sub-category "bank_reconciliation". This is the same pair that the
 * collectors for IBankBalanceReconciliation and IBankReconciliationHandle use.
 */
package kd.ebg.receipt.business.receipt.atom.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.business.receipt.atom.IBalanceReconciliationQuery;
import kd.ebg.receipt.common.framework.frame.AtomicBizMeta;
import kd.ebg.receipt.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.receipt.common.framework.frame.AtomicMetaType;

public class BalanceReconciliationQueryAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Builds a new one-element list on each call, and the description text comes from this
        // class's own resource key.
        return Lists.newArrayList(
                AtomicBizMeta.builder().bizInterface(IBalanceReconciliationQuery.class)
                        .bizName("reconciliation")//业务类别
                        .subBizName("bank_reconciliation")
                        .bizDesc(ResManager.loadKDString("对账单","BalanceReconciliationQueryAtomicBizMetaCollectorImpl_0","ebg-receipt-business", new Object[0]))//接口描述
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // Classifies the descriptor as BIZ metadata.
        return AtomicMetaType.BIZ;
    }
}
