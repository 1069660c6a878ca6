/*
 * Runs the modal form that replaces the transaction-detail match code of one download-list record.
 * afterCreateNewData copies the current code from the opener's custom parameters. On the "update"
 * operation, beforeDoOperation checks that a new code was entered and calls resetMatch. resetMatch
 * rejects a code already held by another record, then writes the record directly with a new match
 * flag. A page-cache flag set after a successful write is read in beforeClosed, which then hands
 * "success" back to the parent form.
 */
package kd.ebg.receipt.formplugin.plugin.task;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptNoEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "update" operation key is handled; every other operation passes through
        // untouched.
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("update", formOperate.getOperateKey())) {
            IDataModel model = this.getModel();
            String newReceiptNo = (String) model.getValue("new_receipt_no");
            // An empty code cancels the operation before any repository call, so the record is
            // never written.
            if (EBGStringUtils.isEmpty(newReceiptNo)) {
                this.getView().showTipNotification(ResManager.loadKDString("现交易明细匹配码不能为空。", "ReceiptNoEditPlugin_0", "ebg-receipt-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //提交处理
            try {
                // resetMatch saves through the repository itself. Any exception, including the
                // duplicate-code ReceiptException, becomes a tip and cancels the operation, so the
                // success flag below is never set.
                resetMatch(newReceiptNo);
                // The page cache holds strings, so beforeClosed compares against the literal
                // "true".
                this.getPageCache().put("update_success", "true");
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "ReceiptNoEditPlugin_1", "ebg-receipt-formplugin", new Object[0]));
            } catch (Exception e) {
                this.getView().showTipNotification(e.getMessage());
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The opener, showEditMatchNoPage, puts the record's current detail_no under this key.
        String oldReceiptNo = (String) this.getView().getFormShowParameter().getCustomParam("old_receipt_no");
        this.getModel().getDataEntity().set("old_receipt_no", oldReceiptNo);
    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the unsaved-changes prompt, because the update was written by resetMatch
        // rather than by saving this form's model.
        e.setCheckDataChange(false);
        if ("true".equals(this.getPageCache().get("update_success"))) {
            // The parent receives "success" only after a successful update; otherwise the form
            // closes without returning data.
            this.getView().returnDataToParent("success");
        }
    }


    /**
     * 修改交易明细匹配码
     *
     * @param newReceiptNo 新的交易明细匹配码
     */
    public void resetMatch(String newReceiptNo) {
        //判断数据库中是否存在同样的交易明细匹配码
        DownloadListDetailRepository downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);
        // recordId is the primary key that showEditMatchNoPage passed in.
        Long fid = (Long) this.getView().getFormShowParameter().getCustomParam("recordId");
        DynamicObject existSameReceipt = downloadListDetailRepository.selectByReceiptNo(newReceiptNo);
        // A match on the same record is allowed, so re-entering its own code does not fail.
        // Example: record 5 holds "A"; entering "A" on record 5 passes, but entering it on record
        // 7 throws.
        if (existSameReceipt != null) {
            Long id = existSameReceipt.getLong("id");
            if (id.intValue() != fid.intValue()) {
                throw new ReceiptException(String.format(ResManager.loadKDString("已存在交易明细匹配码%s，请录入正确的匹配码。", "ReceiptNoEditPlugin_2", "ebg-receipt-formplugin", new Object[0]), newReceiptNo));
            }
        }

        DynamicObject dynamicObject = downloadListDetailRepository.selectById(fid);
        String accNo = dynamicObject.getString("acc_no.number");
        String bankVersionId = dynamicObject.getString("bank_version.number");
        // The account number, bank version and transaction date of this record pick the candidate
        // details below.
        LocalDate transDate = LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date"));

        DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        // Using transDate for both ends of the range limits the search to that single day.
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        Map<String, DetailInfo> detailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        detailInfoList.forEach(o -> {
            // Only the presence of a key matters, so when receipt numbers repeat, keeping the last
            // one is harmless.
            detailInfoMap.put(o.getReceiptNo(), o);
        });
        dynamicObject.set("detail_no", newReceiptNo);
        // The new code is stored either way. The flag becomes SUCCESS when a detail on that day
        // carries exactly this receipt number, and FAIL otherwise, for example after a typo.
        if (detailInfoMap.containsKey(newReceiptNo)) {
            dynamicObject.set("match_flag", MatchStatusEnum.SUCCESS.getId());
            dynamicObject.set("modifytime", new Date());
            downloadListDetailRepository.update(dynamicObject);
        } else {
            dynamicObject.set("match_flag", MatchStatusEnum.FAIL.getId());
            dynamicObject.set("modifytime", new Date());
            downloadListDetailRepository.update(dynamicObject);
        }
    }
}
