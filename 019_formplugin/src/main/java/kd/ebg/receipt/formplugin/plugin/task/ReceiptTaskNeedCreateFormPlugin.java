/*
 * Lists bank accounts that still lack a receipt download task for a given bank version and
 * transaction date, and creates tasks for the rows the user selects. When the form is created,
 * showData reads the date and version from custom parameters and stores both in the page cache. It
 * also maps each grid row index to an account id there. On "create_task_by_hand",
 * beforeDoOperation reads that cached state back and builds tasks for the selected rows through
 * DownloadTaskService. It then saves them, calls ReceiptCommonAipUtil.handleReceiptInfo and
 * refreshes.
 */
package kd.ebg.receipt.formplugin.plugin.task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.util.CollectionUtils;

public class ReceiptTaskNeedCreateFormPlugin extends AbstractListPlugin {
    /**
     * Both collaborators are fetched once, when the plugin is constructed.
     */
    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    private BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();

    @Override
    public void afterCreateNewData(EventObject e) {
        //加载数据
        this.showData();
    }

    /**
     * 显示待创建任务的数据
     */
    private void showData() {
        //获取参数
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        // Without custom parameters, no rows are created and the cache stays empty.
        if (!CollectionUtils.isEmpty(paramMap)) {
            String transDate = (String) paramMap.get("trans_date");
            String bankVersionID = (String) paramMap.get("bank_version_id");
            // The date string must use the year-month-day pattern given here; the same pattern
            // parses it again in beforeDoOperation.
            Date date = DateUtil.string2Date(transDate, "yyyy-MM-dd");

            // Cached because beforeDoOperation runs in a later request and rebuilds the date and
            // version from these strings.
            this.getPageCache().put("trans_date", transDate);
            this.getPageCache().put("bank_version_id", bankVersionID);

            //查询已经创建的任务
            QFilter[] qFilters = new QFilter[2];
            // Candidate accounts are those whose group number equals the bank version id and whose
            // enable and has_receipt flags are set.
            qFilters[0] = QFilter.of("group.number=? and enable=? and has_receipt=?", bankVersionID, "1", '1');

            // Collects the distinct accounts that already have a download task for this version
            // and date.
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("receipt_download_task", "distinct(acc_no) as acc_no",
                    new QFilter[]{QFilter.of("bank_version.number=? and trans_date=?", bankVersionID, date)});

            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                List<Long> acntIds = new ArrayList<>(dynamicObjects.size());
                for (DynamicObject dynamicObject : dynamicObjects) {
                    acntIds.add(dynamicObject.getLong("acc_no"));
                }
                // Excludes accounts that already have tasks. When no task exists yet, this second
                // filter slot is never assigned.
                qFilters[1] = new QFilter("id", "not in", acntIds);
            }

            DynamicObjectCollection acntDynamicObjectList = QueryServiceHelper.query("aqap_bank_acnt", "id, number, name, bank_login.number as bank_login_id, bank_login, group",
                    qFilters);

            if (acntDynamicObjectList != null && acntDynamicObjectList.size() > 0) {
                for (int i = 0; i < acntDynamicObjectList.size(); i++) {
                    // One entry row is created per remaining account.
                    int row = this.getModel().createNewEntryRow("entryentity");

                    DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", row);
                    dynamicObject.set("bank_login", ((DynamicObject) acntDynamicObjectList.get(i)).getString("bank_login_id"));
                    dynamicObject.set("acc_no", ((DynamicObject) acntDynamicObjectList.get(i)).getString("number"));
                    dynamicObject.set("trans_date", date);
                    // The grid row stores the account number, not its id, so the id is kept under
                    // "rowIndex_<row>". For example, row 0 maps to key "rowIndex_0".
                    this.getPageCache().put("rowIndex_" + row, ((DynamicObject) acntDynamicObjectList.get(i)).getString("id"));
                }

            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();

        if (StringUtils.equals("create_task_by_hand", formOperate.getOperateKey())) {
            LocalDate date = LocalDateUtil.date2LocalDate(DateUtil.string2Date(this.getPageCache().get("trans_date"), "yyyy-MM-dd"));
            String bankVersionID = this.getPageCache().get("bank_version_id");
            // The tenant id is passed to the task builder and handleReceiptInfo as the custom id.
            String customID = RequestContext.get().getTenantId();

            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
            //选中的行
            int[] rowIds = entryGrid.getSelectRows();
            if (rowIds != null && rowIds.length > 0) {
                List<DynamicObject> newTaskList = new ArrayList<>(16);
                for (int i = 0; i < rowIds.length; i++) {
                    // Selected grid indices are turned back into account ids through the keys
                    // written in showData.
                    Long acntId = Long.parseLong(this.getPageCache().get("rowIndex_" + rowIds[i]));
                    DynamicObject accObject = bankAcntRepository.findById(acntId);
                    // The service appends into the shared newTaskList. A list still empty after
                    // the loop is reported as tasks already existing.
                    downloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersionID, date, date, accObject, customID);
                }
                if (!CollectionUtils.isEmpty(newTaskList)) {
                    // The entity type is taken from the first task, and all tasks are saved in a
                    // single call.
                    SaveServiceHelper.save(newTaskList.get(0).getDataEntityType(), newTaskList.toArray());
                    // After the save, the tenant, bank version and date are handed to
                    // handleReceiptInfo, and the list is refreshed.
                    ReceiptCommonAipUtil.handleReceiptInfo(customID, bankVersionID, null, date, true);
                    this.getView().invokeOperation("refresh");
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("任务已经创建完毕，请勿重复操作。", "ReceiptTaskNeedCreateFormPlugin_0", "ebg-receipt-formplugin", new Object[0]));
                    this.getView().invokeOperation("refresh");
                    args.setCancel(true);
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ReceiptTaskNeedCreateFormPlugin_1", "ebg-receipt-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }


}
