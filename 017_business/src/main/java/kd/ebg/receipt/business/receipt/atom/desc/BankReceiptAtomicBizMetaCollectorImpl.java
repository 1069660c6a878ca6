/*
 * Registers one business descriptor that links IBankReceiptHandle to category and sub-category
 * "bank_receipt", with a localized description for receipt file handling.
 */
package kd.ebg.receipt.business.receipt.atom.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.common.framework.frame.AtomicBizMeta;
import kd.ebg.receipt.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.receipt.common.framework.frame.AtomicMetaType;

public class BankReceiptAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Builds a new list on each call holding exactly one descriptor, and the category and the
        // sub-category carry the same value.
        return Lists.newArrayList(
                AtomicBizMeta.builder().bizInterface(IBankReceiptHandle.class)
                        .bizName("bank_receipt")//业务类别
                        .subBizName("bank_receipt")
                        .bizDesc(ResManager.loadKDString("银行回单文件处理","BankReceiptAtomicBizMetaCollectorImpl_0","ebg-receipt-business", new Object[0]))//接口描述
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // Classifies the descriptor as BIZ metadata.
        return AtomicMetaType.BIZ;
    }
}
