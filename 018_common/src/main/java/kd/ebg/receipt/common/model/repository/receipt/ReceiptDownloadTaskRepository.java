/*
 * Reads and writes download-task records of the "receipt_download_task" entity through the
 * platform's query, load, save and delete helpers. Most finders build a filter expression by
 * appending an "and field=?" clause for each non-empty argument, adding the matching parameter in
 * the same order, and then cutting off the leading "and". They load records with the shared
 * property list. Where a status list is given, it becomes a second filter passed next to the
 * first. The write methods mostly skip null or empty input before calling save, update or delete,
 * and the class holds no state beyond its two constants.
 */
package kd.ebg.receipt.common.model.repository.receipt;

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
 * Registered as a Spring component; it has only static final fields, so one shared instance can
 * serve all callers.
 */
@Component
public class ReceiptDownloadTaskRepository {
    /**
     * Entity name passed to every query, load, exists and delete call here; the save and update
     * helpers take it from the objects themselves.
     */
    private static final String ENTITY_NAME = "receipt_download_task";

    /**
     * Property list loaded by most finders; entries such as bank_login.number fetch the number of
     * the referenced record instead of its id.
     */
    private static final String SELECT_ALL_PROPERTIES =
            "id,bank_login.number,acc_no.number,bank_version.number,batch_no,trans_date,status,complete_time,exp_msg,redo," +
                    "receipt_num,detail_num,custom_id,todays_flag,modifytime,createtime,match_num," +
                    "upload_num,upload_flag,detail_flag,defect_type,suggestion";


    /**
     * Unlike the expression-based finders, this one always applies all four conditions, with both
     * date bounds inclusive. It uses QueryServiceHelper.query, so the result holds plain rows with
     * only the four listed fields.
     */
    public DynamicObjectCollection selectByBankVersionAndAccnoAndTransDateBetween(String bankVersion, String accno, Date transStartDate, Date transEndDate) {
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ENTITY_NAME,
                "acc_no, trans_date, bank_login, bank_version",
                new QFilter[]{new QFilter("bank_version.number", "=", bankVersion), new QFilter("acc_no.number", "=", accno),
                        new QFilter("trans_date", ">=", transStartDate), new QFilter("trans_date", "<=", transEndDate)});
        return dynamicObjectCollection;
    }


    /**
     * Loads one task by id with its own narrower field list, unlike findById, which loads
     * SELECT_ALL_PROPERTIES.
     */
    public DynamicObject selectById(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
                "acc_no, trans_date, bank_login, bank_version,bank_login.number,custom_id, " +
                        "status, redo, exp_msg, complete_time, upload_flag,detail_flag,defect_type",
                new QFilter[]{new QFilter("id", "=", id)});
    }


    /**
     * General finder that most convenience finders delegate to; each null or empty argument is
     * left out of the filter. For example, accNo "A1" and status 2 give "and acc_no.number=? and
     * status=? " with parameters ["A1", "2"]. The placeholders are positional, so each clause and
     * its parameter must be appended together.
     */
    public DynamicObject[] findByComplexCondition(String accNo, String bankVersionID, String bankLoginID, LocalDate startDate,
                                                  LocalDate endDate, Integer status, String customId) {
        //Generate quick filter query conditions.
        StringBuilder expression = new StringBuilder();
        // 16 is only an initial capacity; the list grows with the number of clauses.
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
            // LocalDate bounds are turned into java.util.Date before binding, and both bounds are
            // inclusive.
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
            // Status is bound as its string form, e.g. 2 becomes "2".
            paramsList.add(status.toString());
        }

        String expressionStr = expression.toString();
        // Drops the first three characters, the "and" of the first clause, leaving "
        // acc_no.number=? ...". The guard is needed because substring(3) on an empty string would
        // throw StringIndexOutOfBoundsException when no argument was given.
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObjects;
    }

    /**
     * Passing the same date as both bounds limits the result to that single day.
     */
    public DynamicObject[] findByBankVersionIDAndTransDateAndCustomId(String bankVersionID, LocalDate transDate, String customId) {
        return findByComplexCondition(null, bankVersionID, null,
                transDate, transDate, null, customId);
    }

    /**
     * Only the status clause is built, so every task with that status is returned.
     */
    public DynamicObject[] findByStatus(Integer status) {
        return findByComplexCondition(null, null, null,
                null, null, status, null);
    }

    public DynamicObject[] findByBankVersionIDAndBankLoginIdAndTransDateAndCustomId(String bankVersionID, String bankLoginId, LocalDate transDate, String customId) {
        return findByComplexCondition(null, bankVersionID, bankLoginId,
                transDate, transDate, null, customId);
    }

    public DynamicObject[] findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        return findByComplexCondition(accNo, bankVersionID, null, startDate, endDate, null, null);
    }

    public DynamicObject[] findByAccNoAndCoustomId(String accNo, String customId) {
        return findByComplexCondition(accNo, null, null, null, null, null, customId);
    }

    /**
     * The account and custom-id clauses become one filter. A non-empty status list adds a second
     * filter, and both are passed to load. A null or empty list applies no status restriction.
     */
    public DynamicObject[] findByAccNoAndCoustomIdAndStatusList(String accNo, String customId, List<Integer> statusArray) {
        //Generate quick filter query conditions.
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

        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());


        if (statusArray != null && statusArray.size() > 0) {

            // Statuses are turned into strings for the in-clause, e.g. [1, 3] becomes status in
            // ('1','3').
            List<String> statusList = statusArray.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
            QFilter filterStatus = QFilter.of(packInOfStrByList("status", statusList), new Object[0]);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});
            return dynamicObjects;
        }


        // Reached when statusArray is null or empty.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObjects;

    }

    /**
     * Like the custom-id finders, but the date is an exact match and todays_flag = "1" is always
     * added. Because of that clause, the expression is never empty before it is trimmed.
     */
    public DynamicObject[] findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId, List<Integer> statusArray, String bankVersion, LocalDate transDate) {
        //Generate quick filter query conditions.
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

        // Always appended last, so this clause and its "1" parameter sit at the end of both
        // sequences.
        expression.append("and todays_flag=?").append(' ');
        paramsList.add("1");

        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());


        if (statusArray != null && statusArray.size() > 0) {
            List<String> statusList = statusArray.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
            QFilter filterStatus = QFilter.of(packInOfStrByList("status", statusList), new Object[0]);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});
            return dynamicObjects;
        }


        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObjects;

    }

    /**
     * Filters only by custom id and bank version number; the optional status list is handled as in
     * the methods above.
     */
    public DynamicObject[] findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusArray, String bankVersion) {
        //Generate quick filter query conditions.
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


        if (statusArray != null && statusArray.size() > 0) {

            List<String> statusList = statusArray.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
            QFilter filterStatus = QFilter.of(packInOfStrByList("status", statusList), new Object[0]);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});
            return dynamicObjects;
        }


        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObjects;

    }

    /**
     * Builds the same kind of expression with an added bank login clause and an exact trans_date.
     * The status restriction here is a QFilter built with the "in" operator from the string list,
     * not a text in-clause.
     */
    public DynamicObject[] findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId, List<Integer> statusArray, String bankVersion, LocalDate transDate, String bankLogin) {
        //Generate quick filter query conditions.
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
            //Generating filter
            List<String> statusList = statusArray.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
            // The status strings go in as a list value of the "in" operator instead of through
            // packInOfStrByList.
            QFilter filterStatus = new QFilter("status", "in", statusList);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filterStatus});
            return dynamicObjects;
        }


        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObjects;

    }


    /**
     * Same clause building as findByComplexCondition, limited to bank version, date range and
     * custom id. Results are ordered by receipt_num, highest first.
     */
    public DynamicObject[] findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String bankVersion, String customId, LocalDate startDate, LocalDate endDate) {
        //Generate quick filter query conditions.
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(bankVersion)) {
            expression.append("and bank_version.number=?").append(' ');
            paramsList.add(bankVersion);
        }
        if (startDate != null) {
            expression.append("and trans_date>=?").append(' ');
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
        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());

        // Descending sort key on receipt_num, passed as the extra load argument.
        String orderBy = "receipt_num desc";
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray(), orderBy);
        return dynamicObjects;
    }


    /**
     * Returns finished tasks whose upload has not completed. The status clause is always FINISH,
     * and upload_flag must be UN_UPLOAD or UPLOAD_PROCESSING, both bound as strings. The other
     * four arguments are optional.
     */
    public DynamicObject[] findUnUploadCompleteTaskByAccNoAndCustomId(String customId, String accNo, LocalDate startDate, LocalDate endDate) {
        //Generate quick filter query conditions.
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
        // Appended unconditionally, so the expression always has at least this clause before the
        // leading "and" is cut.
        expression.append("and status=?").append(' ');
        paramsList.add(String.valueOf(TaskStatusEnum.FINISH.getId()));
        String expressionStr = expression.toString();
        if (StringUtils.isNotEmpty(expressionStr)) {
            expressionStr = expression.toString().substring(3);
        }
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());

        // Second filter given next to the first in the load call, so a task must match both.
        QFilter filter1 = new QFilter("upload_flag", "in", Arrays.asList(String.valueOf(UploadTaskStatusEnum.UN_UPLOAD.getId()), String.valueOf(UploadTaskStatusEnum.UPLOAD_PROCESSING.getId())));


        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});

        return dynamicObjects;
    }

    /**
     * Loads one task by primitive id with the full property list.
     */
    public DynamicObject findById(long id) {
        QFilter filter = new QFilter("id", "=", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }


    /**
     * Wraps the single object in an array for the batch save helper.
     */
    public void save(DynamicObject dynamicObject) {
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Passes the array straight through, with no null or empty check, unlike batchUpdate.
     */
    public void batchSave(DynamicObject[] dynamicObjects) {
        SaveServiceHelper.save(dynamicObjects);
    }

    /**
     * A null or empty array is skipped without calling the update helper.
     */
    public void batchUpdate(DynamicObject[] dynamicObjects) {
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            SaveServiceHelper.update(dynamicObjects);
        }
    }

    /**
     * A null object is skipped; otherwise it is updated as a one-element batch.
     */
    public void update(DynamicObject dynamicObject) {
        if (dynamicObject != null){
            SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
        }
    }

    /**
     * An empty or null id is skipped; the id is bound as a string parameter of "id=?".
     */
    public void delete(String id) {
        if (!StringUtils.isEmpty(id)) {
            QFilter filter = QFilter.of("id=?", new Object[]{id});
            DeleteServiceHelper.delete(ENTITY_NAME, filter.toArray());
        }
    }


    /**
     * Deletes by primary keys through a DynamicObjectType built from the entity name; a null or
     * empty array is skipped.
     */
    public void batchDelete(String[] ids) {
        if (ids != null && ids.length > 0) {
            DynamicObjectType dynamicObjectType = new DynamicObjectType(ENTITY_NAME);
            DeleteServiceHelper.delete(dynamicObjectType, ids);
        }
    }


    /**
     * Existence check on an exact transaction date, using the same three keys as
     * selectByBankVersionAndAccnoAndTransDateBetween.
     */
    public boolean exitsByBankVersionAndAccnoAndTransDate(String bankVersion, String accno, Date transDate) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{new QFilter("bank_version.number", "=", bankVersion),
                new QFilter("acc_no.number", "=", accno),
                new QFilter("trans_date", "=", transDate)});
    }

    /**
     * Builds a text in-clause, e.g. field "status" with ["1","3"] gives status in ('1','3'). Each
     * value is put between single quotes as it is. An empty list would give "status in ()", but
     * the callers here pass only non-empty lists.
     */
    public String packInOfStrByList(String filed, List<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(filed).append(" in (");
        for (int i = 0; i < arrayList.size(); i++) {
            String str = arrayList.get(i);
            stringBuilder.append("'");
            stringBuilder.append(str);
            stringBuilder.append("'");
            // A comma is added after every item except the last.
            if (i < (arrayList.size() - 1)) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Reassigns every task whose custom_id equals accountID to newAccountID. All matches are
     * loaded first, the field is changed in memory, and then all are written back in one update
     * call.
     */
    public void update(String accountID, String newAccountID) {
        DynamicObject[] dynamicObjects = findOneById(accountID);

        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("custom_id",newAccountID); //update the custom_id.
        }
        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * Returns every task whose custom_id equals the argument, with the full property list; the
     * array can hold more than one record.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", new Object[]{customID});
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;

    }
}
