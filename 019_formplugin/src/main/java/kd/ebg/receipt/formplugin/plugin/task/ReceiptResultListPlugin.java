/*
 * Handles two operations on the receipt result list. "reupload" resets each selected record whose
 * upload failed back to not-uploaded, saves those records and refreshes the list.
 * "edit_receipt_no" accepts exactly one record that uploaded successfully and failed matching,
 * then opens the receipt_match_update modal with that record's id and current detail_no;
 * ReceiptNoEditPlugin does the actual update there. Both operations reload each selected row by
 * primary key through the shared repository field.
 */
package kd.ebg.receipt.formplugin.plugin.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;

import org.springframework.util.CollectionUtils;

public class ReceiptResultListPlugin extends EbgCommonFilterContainerPlugin {
    /**
     * Resolved from the Spring context once, when the plugin instance is constructed.
     */
    private DownloadListDetailRepository downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();

        if (StringUtils.equals("reupload", formOperate.getOperateKey())) {
            //获取选中的任务
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            // With nothing selected, neither branch acts and the operation is not cancelled.
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
                listSelectedRowCollection.forEach(selectedRow -> {
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObject dynamicObject = downloadListDetailRepository.selectById(fid);
                    // Rows whose record can no longer be loaded are skipped without a message.
                    if (dynamicObject != null) {
                        //上传失败的单据可重新上传回单
                        if (UploadStatusEnum.UPLOAD_FAIL.getId() == dynamicObject.getInt("upload_flag")) {
                            // Sets not-uploaded status, a retry count of 0, an empty error message
                            // and an upload time of -1 together, before the record is saved.
                            dynamicObject.set("upload_flag", UploadStatusEnum.UN_UPLOAD.getId());
                            dynamicObject.set("upload_redo", 0);
                            dynamicObject.set("upload_exp_msg", "");
                            dynamicObject.set("upload_time", -1);
                            needResetUploadTaskList.add(dynamicObject);
                        }
                    }
                });

                // The operation is cancelled only when none of the selected rows qualified; a
                // mixed selection resets just the failed ones.
                if (CollectionUtils.isEmpty(needResetUploadTaskList)) {
                    //给出提示：未选中上传失败的任务，请重新选择
                    this.getView().showTipNotification(ResManager.loadKDString("未选中上传失败的任务，请重新选择。", "ReceiptResultListPlugin_1", "ebg-receipt-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                // All reset records are saved in one call, then the list is refreshed so the new
                // status shows. The operation itself is not cancelled.
                SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));
                this.getView().invokeOperation("refresh");
            }
        }


        if (StringUtils.equals("edit_receipt_no", formOperate.getOperateKey())) {
            //获取选中的任务
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // A multi-row selection is rejected before any record is loaded.
                if (listSelectedRowCollection.size() > 1) {
                    //给出提示：仅支持修改上传成功且匹配失败的单条记录
                    this.getView().showTipNotification(ResManager.loadKDString("仅支持修改上传成功且匹配失败的单条记录。", "ReceiptResultListPlugin_2", "ebg-receipt-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
                AtomicInteger selectCount = new AtomicInteger();
                for (ListSelectedRow selectedRow : listSelectedRowCollection) {
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObject dynamicObject = downloadListDetailRepository.selectById(fid);
                    if (dynamicObject != null) {
                        //上传成功且匹配失败的单据可修改匹配码
                        if (MatchStatusEnum.FAIL.getId() == dynamicObject.getInt("match_flag")
                                && (UploadStatusEnum.UPLOAD_SUCCESS.getId() == dynamicObject.getInt("upload_flag"))) {
                            needResetUploadTaskList.add(dynamicObject);
                            selectCount.set(selectCount.get() + 1);

                        }
                        // A matched record, or one that did not upload successfully, cancels the
                        // whole operation at once. A record uploaded successfully whose match flag
                        // is neither FAIL nor SUCCESS passes both checks uncollected and ends at
                        // the empty-list message below.
                        if (MatchStatusEnum.SUCCESS.getId() == dynamicObject.getInt("match_flag")
                                || (UploadStatusEnum.UPLOAD_SUCCESS.getId() != dynamicObject.getInt("upload_flag"))) {
                            //给出提示：仅支持修改上传成功且匹配失败的单条记录
                            this.getView().showTipNotification(ResManager.loadKDString("仅支持修改上传成功且匹配失败的单条记录。", "ReceiptResultListPlugin_2", "ebg-receipt-formplugin", new Object[0]));
                            args.setCancel(true);
                            return;
                        }
                    }
                }

                // Reached when the selected record could not be loaded or had some other match
                // state.
                if (needResetUploadTaskList.size() == 0) {
                    //给出提示：未选中上传成功并且匹配失败的记录，请重新选择
                    this.getView().showTipNotification(ResManager.loadKDString("未选中上传成功并且匹配失败的记录，请重新选择。", "ReceiptResultListPlugin_3", "ebg-receipt-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                if (needResetUploadTaskList.size() > 1) {
                    //给出提示：仅支持修改上传成功且匹配失败的单条记录
                    this.getView().showTipNotification(ResManager.loadKDString("仅支持修改上传成功且匹配失败的单条记录。", "ReceiptResultListPlugin_2", "ebg-receipt-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                if (!CollectionUtils.isEmpty(needResetUploadTaskList)) {
                    // Exactly one record remains here. Its current code and id are passed to the
                    // edit form.
                    DynamicObject dynamicObject = needResetUploadTaskList.get(0);
                    String receiptNo = dynamicObject.getString("detail_no");
                    Long fid = dynamicObject.getLong("id");
                    showEditMatchNoPage(fid, receiptNo);
                }
            }
        }
    }


    /**
     * 弹出修改交易明细匹配码页面
     *
     * @param fid 记录主键
     * @param receiptNo 原交易明细匹配码
     */
    public void showEditMatchNoPage(Long fid, String receiptNo) {
        FormShowParameter showParameter = new FormShowParameter();
        // ReceiptNoEditPlugin reads these keys: recordId in resetMatch, and old_receipt_no in
        // afterCreateNewData.
        showParameter.setCustomParam("recordId", fid);
        showParameter.setCustomParam("old_receipt_no", receiptNo);
        showParameter.setFormId("receipt_match_update");
        StyleCss style = new StyleCss();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(style);
        // The close callback targets this plugin with action id "test". The edit form returns
        // "success" to its parent only after a successful update.
        showParameter.setCloseCallBack(new CloseCallBack(this, "test"));
        // The form opens in edit status, so the "update" operation can run on it.
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }


}
