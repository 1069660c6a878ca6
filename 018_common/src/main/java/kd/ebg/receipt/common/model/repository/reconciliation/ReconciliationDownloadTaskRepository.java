/*
 * Reads and writes reconciliation download task records in the "reconcilia_download_task" entity
 * through the platform's query, load, save and delete helpers. Most finders add an "and <field>=?"
 * clause for each non-empty argument and collect the bound values in the same order. They then cut
 * off the leading "and" and hand the text and values to QFilter.of. A status list, when given,
 * becomes a second filter loaded together with the first, and status and upload_flag values are
 * always compared as strings. Several short finders delegate to findByComplexCondition, passing
 * null for every criterion they do not use.
 */
package kd.ebg.receipt.common.model.repository.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;

import org.springframework.stereotype.Component;

/**
 * Spring-managed bean; it holds no state besides the two constants, so one instance can serve all
 * callers.
 */
@Component
public class ReconciliationDownloadTaskRepository {
    /**
     * Entity name used by every query, load, save and delete in this class.
     */
    private static final String ENTITY_NAME = "reconcilia_download_task";

    /**
     * Field list loaded by selectById, findById and every load-based finder; related records are
     * read through their number property.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,bank_login.number,acc_no.number,bank_version.number,trans_date,status,complete_time,exp_msg,redo,custom_id,modifytime,createtime,upload_flag,reconcilia_num,upload_num";


    /**
     * When accno is null, the account clause is dropped and tasks for every account in the range
     * match. Both date bounds are inclusive. Unlike the other finders, this one returns query rows
     * with only four columns (acc_no, trans_date, bank_login, bank_version) instead of full entity
     * objects.
     */
    public DynamicObjectCollection selectByBankVersionAndAccnoAndTransDateBetween(String bankVersion, String accno, Date transStartDate, final Date transEndDate, String bankLoginId) {
        QFilter[] qFilters = null;
        if (accno != null) {
            qFilters = new QFilter[]{new QFilter("bank_version.number", "=", bankVersion), new QFilter("acc_no.number", "=", accno),
                    new QFilter("trans_date", ">=", transStartDate),new QFilter("bank_login.number", "=", bankLoginId),
                    new QFilter("trans_date", "<=", transEndDate)};
        } else {
            qFilters = new QFilter[]{new QFilter("bank_version.number", "=", bankVersion),new QFilter("bank_login.number", "=", bankLoginId),
                    new QFilter("trans_date", ">=", transStartDate), new QFilter("trans_date", "<=", transEndDate)};
        }
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ENTITY_NAME,
                "acc_no, trans_date, bank_login, bank_version", qFilters);
        return dynamicObjectCollection;
    }

    /**
     * Loads one task with all listed fields by primary key; findById does the same for a primitive
     * long.
     */
    public DynamicObject selectById(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
                SELECT_ALL_PROPERTIES, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 复合搜索
     *
     * @param accNo
     * @param bankVersionID
     * @param bankLoginID
     * @param startDate
     * @param endDate
     * @return
     */
    public DynamicObject[] findByComplexCondition(String accNo, String bankVersionID, String bankLoginID, LocalDate startDate, LocalDate endDate, Integer status, String customId) {
        // Each clause starts with "and " and ends with a space so clauses can simply be
        // concatenated; the appends and paramsList.add calls must stay paired in the same order
        // because the placeholders are positional.
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(accNo)) {
            expression.append("and acc_no.number=?").append(' ');
            paramsList.add(accNo);
        }
        if (StringUtils.isNotEmpty(bankVersionID)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersionID);
        }
        if (StringUtils.isNotEmpty(bankLoginID)) {
            expression.append("and bank_login.number=?").append(' ');
            paramsList.add(bankLoginID);
        }
        if (startDate != null) {
            expression.append("and trans_date>=?").append(' ');
            // LocalDate is converted to Date before binding to trans_date; with both bounds set,
            // the range is inclusive at each end.
            paramsList.add(LocalDateUtil.localDate2Date(startDate));
        }
        if (endDate != null) {
            expression.append("and trans_date<=?").append(' ');
            paramsList.add(LocalDateUtil.localDate2Date(endDate));
        }
        if (StringUtils.isNotEmpty(customId)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customId);
        }
        if (status != null) {
            expression.append("and status=?").append(' ');
            // Status is bound as text, so the comparison is against the string form of the number,
            // e.g. 2 becomes "2".
            paramsList.add(status.toString());
        }
        String expressionStr = expression.toString();
        // substring(3) removes the first "and". For example, accNo "A1" plus status 2 gives "and
        // acc_no.number=? and status=? ", which becomes " acc_no.number=? and status=? " with
        // values ["A1", "2"].
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        // Values from paramsList are bound to the "?" placeholders in the order they were added.
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                SELECT_ALL_PROPERTIES, filter.toArray());

        return dynamicObjects;
    }




    /**
     * Passing transDate as both start and end restricts the result to that single transaction
     * date.
     */
    public DynamicObject[] findByBankVersionIDAndTransDateAndCustomId(String bankVersionID, LocalDate transDate, String customId) {
        return this.findByComplexCondition(null, bankVersionID, null, transDate, transDate, null, customId);
    }
    /**
     * Filters on status alone; every other criterion is null, so no other clause is added.
     */
    public DynamicObject[] findByStatus(Integer status){
        return this.findByComplexCondition(null, null, null, null, null, status, null);
    }

    /**
     * Same single-date lookup as the method above, additionally restricted to one bank login
     * number.
     */
    public DynamicObject[] findByBankVersionIDAndBankLoginIdAndTransDateAndCustomId(String bankVersionID,String bankLoginId, LocalDate transDate, String customId) {
        return this.findByComplexCondition(null, bankVersionID, bankLoginId, transDate, transDate, null, customId);
    }


    /**
     * * 按银行类型、帐号和交易起止日期再次搜索
     *
     * @param accNo
     * @param bankVersionID
     * @param startDate
     * @param endDate
     * @return
     */
    public DynamicObject[] findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID,String bankLoginID, LocalDate startDate, LocalDate endDate) {
        // Range search by account, bank version and login; a null start or end date leaves that
        // side of the range open.
        return this.findByComplexCondition(accNo, bankVersionID, bankLoginID, startDate, endDate, null, null);
    }


    /**
     * 根据公司客户ID和银行账户查找任务
     *
     * @param accNo
     * @param customId
     * @return
     */
    public DynamicObject[] findByAccNoAndCoustomId(String accNo, String customId) {
        // Matches on account number and custom_id only; an empty argument drops its clause.
        return this.findByComplexCondition(accNo, null, null, null, null, null, customId);
    }

    /**
     * Builds the base filter the same way as findByComplexCondition, but the status criterion is a
     * list and is handled separately below.
     */
    public DynamicObject[] findByAccNoAndCoustomIdAndBankVersionAndBankLoginAndStatusList(String accNo, String customId, String bankVersion, String bankLogin, List<Integer> statusArray) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(accNo)) {
            expression.append("and acc_no.number=?").append(' ');
            paramsList.add(accNo);
        }
        if (StringUtils.isNotEmpty(customId)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customId);
        }

        if (StringUtils.isNotEmpty(bankVersion)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersion);
        }
        if (StringUtils.isNotEmpty(bankLogin)) {
            expression.append("and bank_login.number=?").append(' ');
            paramsList.add(bankLogin);
        }
        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        // A null or empty status list adds no status restriction at all, rather than matching
        // nothing.
        if (statusArray != null && statusArray.size() > 0) {
            //处理成字符串

            List<String> statusList = statusArray.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

            // The IN clause is built as literal text, not bound values; for example, statuses [1,
            // 3] give "status in ('1','3')".
            QFilter filterStatus = QFilter.of(packInOfStrByList("status", statusList));

            // The two filters are passed together, so a record must satisfy both the base
            // conditions and the status list.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});

            return dynamicObjects;
        } else {

            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, filter.toArray());

            return dynamicObjects;
        }
    }


    /**
     * Unlike the range finders, trans_date is matched with equality, so only tasks for exactly
     * that date are returned.
     */
    public DynamicObject[] findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId, List<Integer> statusArray, String bankVersion, LocalDate transDate) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(customId)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customId);
        }
        if (StringUtils.isNotEmpty(bankVersion)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersion);
        }
        if (transDate != null) {
            expression.append("and trans_date=?").append(' ');
            paramsList.add(LocalDateUtil.localDate2Date(transDate));
        }


        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        // Same status-list handling as in the account-based finder: an empty or null list means
        // any status.
        if (statusArray != null && statusArray.size() > 0) {
            //处理成字符串

            List<String> statusList = statusArray.stream().map(o ->
                    String.valueOf(o)).collect(Collectors.toList());


            QFilter filterStatus = QFilter.of(packInOfStrByList("status", statusList));

            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});

            return dynamicObjects;
        } else {

            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, filter.toArray());

            return dynamicObjects;
        }
    }


    /**
     * Same pattern without date or account criteria; it matches by custom_id, bank version and
     * optionally a list of statuses.
     */
    public DynamicObject[] findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusArray, String bankVersion) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>();
        if (StringUtils.isNotEmpty(customId)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customId);
        }
        if (StringUtils.isNotEmpty(bankVersion)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersion);
        }

        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }

        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        // Status values are converted to strings so they compare the same way as the single-status
        // filters elsewhere.
        if (statusArray != null && statusArray.size() > 0) {
            //处理成字符串

            List<String> statusList = statusArray.stream().map(o ->
                    String.valueOf(o)).collect(Collectors.toList());
            QFilter filterStatus = QFilter.of(packInOfStrByList("status", statusList));


            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});

            return dynamicObjects;

        } else {


            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, filter.toArray());

            return dynamicObjects;
        }


    }

    /**
     * Exact-date lookup that can additionally be restricted to a bank login number.
     */
    public DynamicObject[] findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId, List<Integer> statusArray, String bankVersion, LocalDate transDate,String bankLogin) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(customId)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customId);
        }
        if (StringUtils.isNotEmpty(bankVersion)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersion);
        }
        if (StringUtils.isNotEmpty(bankLogin)) {
            expression.append("and bank_login.number=?").append(' ');
            paramsList.add(bankLogin);
        }
        if (transDate != null) {
            expression.append("and trans_date=?").append(' ');
            paramsList.add(LocalDateUtil.localDate2Date(transDate));
        }


        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        if (statusArray != null && statusArray.size() > 0) {
            //处理成字符串

            List<String> statusList = statusArray.stream().map(o ->
                    String.valueOf(o)).collect(Collectors.toList());


            // Here the status list is passed straight to an "in" QFilter instead of going through
            // packInOfStrByList; the values are still strings, so the matching rule is the same.
            QFilter filterStatus = new QFilter("status", "in", statusList);

            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});

            return dynamicObjects;
        } else {

            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    SELECT_ALL_PROPERTIES, filter.toArray());

            return dynamicObjects;
        }
    }


    /**
     * Returns finished tasks whose upload has not completed. Account, custom_id, date range, bank
     * version and login are optional, but the status and upload_flag conditions always apply.
     */
    public DynamicObject[] findUnUploadCompleteTaskByAccNoAndCustomId(String customId, String accNo, String bankVersion, String bankLogin, LocalDate startDate, LocalDate endDate) {

        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(customId)) {
            expression.append("and custom_id=?").append(' ');
            paramsList.add(customId);
        }
        if (StringUtils.isNotEmpty(accNo)) {
            expression.append("and acc_no.number=?").append(' ');
            paramsList.add(accNo);
        }
        if (startDate != null) {
            expression.append("and trans_date>=?").append(' ');
            paramsList.add(LocalDateUtil.localDate2Date(startDate));
        }
        if (endDate != null) {
            expression.append("and trans_date<=?").append(' ');
            paramsList.add(LocalDateUtil.localDate2Date(endDate));
        }
        if (StringUtils.isNotEmpty(bankVersion)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersion);
        }
        if (StringUtils.isNotEmpty(bankLogin)) {
            expression.append("and bank_login.number=?").append(' ');
            paramsList.add(bankLogin);
        }

        // This clause is always appended, so the expression is never empty and substring(3) always
        // runs.
        expression.append("and status=?").append(' ');
        // Status must equal the FINISH id in string form.
        paramsList.add(String.valueOf(TaskStatusEnum.FINISH.getId()));

        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());

        // upload_flag must be either the not-uploaded or the upload-in-progress value, compared as
        // strings.
        QFilter filter1 = new QFilter("upload_flag", "in",
                Arrays.asList(
                        String.valueOf(UploadTaskStatusEnum.UN_UPLOAD.getId()),
                        String.valueOf(UploadTaskStatusEnum.UPLOAD_PROCESSING.getId())
                ));

        // Both filters are applied together, so a task must be finished and still pending or in
        // upload.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});

        return dynamicObjects;

    }

    /**
     * Same lookup as selectById but takes a primitive long, so a null id cannot be passed.
     */
    public DynamicObject findById(long id) {
        QFilter filter = new QFilter("id", "=", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
                SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * Wraps a single object in an array for SaveServiceHelper.save; unlike update, there is no
     * null check here.
     */
    public void save(DynamicObject dynamicObject) {
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Saves the whole array in one call; the array is passed through unchanged.
     */
    public void batchSave(DynamicObject[] dynamicObjects) {
        SaveServiceHelper.save(dynamicObjects);
    }

    /**
     * Does nothing when the array is null or empty, so callers can pass an empty result straight
     * through.
     */
    public void batchUpdate(DynamicObject[] dynamicObjects) {
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            SaveServiceHelper.update(dynamicObjects);
        }
    }

    /**
     * A null object is ignored instead of being sent to the update helper.
     */
    public void update(DynamicObject dynamicObject) {
        if (dynamicObject != null) {
            SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
        }
    }

    /**
     * Deletes by id given as text; a null or empty id deletes nothing.
     */
    public void delete(String id) {
        if (!StringUtils.isEmpty(id)) {
            QFilter filter = QFilter.of("id=?", id);
            DeleteServiceHelper.delete(ENTITY_NAME, filter.toArray());
        }
    }

    /**
     * Deletes records of this entity by their ids in one call; null or empty arrays are skipped.
     */
    public void batchDelete(String[] ids) {
        if (ids != null && ids.length > 0) {
            // A DynamicObjectType is built from the entity name so the delete helper knows which
            // entity the ids belong to.
            DynamicObjectType dynamicObjectType = new DynamicObjectType(ENTITY_NAME);
            DeleteServiceHelper.delete(dynamicObjectType, ids);
        }
    }

    /**
     * Reports whether any task matches bank version, account and date exactly; bank login is not
     * part of this check.
     */
    public boolean exitsByBankVersionAndAccnoAndTransDate(String bankVersion, String accno, Date transDate) {
        return QueryServiceHelper.exists(ENTITY_NAME,
                new QFilter[]{new QFilter("bank_version.number", "=", bankVersion),
                        new QFilter("acc_no.number", "=", accno),
                        new QFilter("trans_date", "=", transDate)});
    }


    /**
     * Builds text of the form "<field> in ('a','b')" for use with QFilter.of. The callers in this
     * class only call it with a non-empty list; an empty list would yield "<field> in ()".
     */
    public String packInOfStrByList(String filed, List<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(filed);

        stringBuilder.append(" in (");

        for (int i = 0; i < arrayList.size(); i++) {
            String str = arrayList.get(i);
            // Each value is wrapped in single quotes so status numbers are compared as strings.
            stringBuilder.append("'");
            stringBuilder.append(str);
            stringBuilder.append("'");
            // A comma separates items but is not added after the last one; for example, ["1", "3"]
            // produces "'1','3'".
            if (i < arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");

        return stringBuilder.toString();
    }

    /**
     * Finds every task whose custom_id equals accountID and updates all of them in one call,
     * moving them to newAccountID.
     */
    public void update(String accountID,String newAccountID) {

        DynamicObject[] dynamicObject = this.findOneById(accountID);
        for(DynamicObject dynamicObject1 : dynamicObject){
            // Only custom_id is changed; the other loaded fields are written back as they were
            // loaded.
            dynamicObject1.set("custom_id",newAccountID);
        }
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * Despite the singular name, this returns every task whose custom_id matches, which may be
     * none or many.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(ENTITY_NAME,
                SELECT_ALL_PROPERTIES,filter.toArray());
        return dynamicObject;
    }
}
