/*
 * Runs a list of reconciliation download detail rows. When the opener passes a taskId custom
 * parameter, only rows of that task are shown. It also handles a "reupload" operation. That
 * operation resets the selected rows that failed to upload to the not-uploaded state, saves them
 * in one batch and refreshes the list.
 */
package kd.ebg.receipt.formplugin.plugin.reconciliation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.util.CollectionUtils;

public class ReconciliationDetailListPlugin extends AbstractListPlugin  {


    /**
     * The repository is fetched from the Spring context when the plugin is created. It is used to
     * reload each selected row before it is changed.
     */
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository =SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 获取列表构造参数
        ListShowParameter formShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // 获取自定义属性
        Long taskId = (Long) formShowParameter.getCustomParam("taskId");
        // 传入过滤字段值
        if (taskId != null) {
            // refid is compared as a string, so a taskId of 1001L becomes the filter value "1001".
            e.getQFilters().add(new QFilter("refid", "=", String.valueOf(taskId)));
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only the "reupload" operation is handled. Other operations pass through after the
        // superclass call.
        if(StringUtils.equals("reupload", formOperate.getOperateKey())){
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
                listSelectedRowCollection.forEach(selectedRow -> {
                    // Each row's primary key is read as a Long and used to load the full detail
                    // record.
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObject dynamicObject= reconciliationDownloadListDetailRepository.selectById(fid);
                    // Only records whose upload_flag equals the UPLOAD_FAIL id are reset. Missing
                    // records and rows in any other state are skipped without a message.
                    if(dynamicObject !=null && UploadStatusEnum.UPLOAD_FAIL.getId()== dynamicObject.getInt("upload_flag") ){
                        // The reset sets the flag to UN_UPLOAD, the retry count to 0, the error
                        // message to empty and the upload time to -1.
                        dynamicObject.set("upload_flag",UploadStatusEnum.UN_UPLOAD.getId());
                        dynamicObject.set("upload_redo",0);
                        dynamicObject.set("upload_exp_msg","");
                        dynamicObject.set("upload_time",-1);
                        needResetUploadTaskList.add(dynamicObject);
                    }
                });

                // If none of the selected rows had failed, a tip is shown and the operation is
                // cancelled.
                if(CollectionUtils.isEmpty(needResetUploadTaskList)){
                    this.getView().showTipNotification(ResManager.loadKDString("未选中上传失败的任务，请重新选择。","ReconciliationDetailListPlugin_0","ebg-receipt-formplugin",new Object[0]));

                    args.setCancel(true);
                    return;
                }else{
                    // All reset records are saved in one call. The list is then refreshed so that
                    // the new upload states appear.
                    SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));
                    this.getView().invokeOperation("refresh");
                }
            }
        }

    }
}
