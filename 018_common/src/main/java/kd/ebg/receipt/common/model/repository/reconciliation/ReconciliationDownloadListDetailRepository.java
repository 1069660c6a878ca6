/*
 * Maps ReconciliationDetail objects to and from records of the reconciliation_detail entity
 * through the platform's ORM service helpers. Reads load records with SELECT_ALL_PROPERTIES and
 * turn each one into a ReconciliationDetail with toReconciliationDetail. Writes go the other way:
 * packDetailInfo fills a DynamicObject, resolves its bank login, bank version and account
 * references, and hands it to SaveServiceHelper. refid, upload_flag and status are stored as text,
 * so every filter turns numbers into strings first, and IN lists are built as quoted text by
 * packInOfStrByList. The paged queries build an order-by string from the Sort, load one page, then
 * count the full match set with a separate DataSet query over the same filters.
 */
package kd.ebg.receipt.common.model.repository.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageImpl;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.egf.common.model.data.Sort;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;

import org.springframework.stereotype.Component;

/**
 * Spring-managed bean whose only fields are static constants, so a single instance can be shared
 * freely between callers.
 */
@Component
public class ReconciliationDownloadListDetailRepository {

    /**
     * Entity key used by every query, delete, metadata lookup and new-record creation in this
     * class.
     */
    private static final String DETAILINFO_ENTITY = "reconciliation_detail";

    /**
     * Comma-separated property list passed to every load; dotted entries such as bank_login.number
     * read the number of the referenced base-data record. A field read in toReconciliationDetail
     * should be listed here so loads fetch it.
     */
    private static final String SELECT_ALL_PROPERTIES = "org,bank_version.number,bank_login.number,acc_no.number,bank_file_path,file_name,upload_file_name," +
            "file_link,custom_id,complete_time,upload_time,refid,upload_flag,upload_redo," +
            "upload_exp_msg,exp_msg,trans_date,status,modifytime,createtime,reconciliation_no," +
            "year_month,protocol_no,feed_result";

    /**
     * Packs a brand-new record (packDetailInfo with null sets createtime), saves it alone, and
     * maps the first element of the returned array, so the caller receives the persisted state
     * rather than its own input object.
     */
    public ReconciliationDetail save(ReconciliationDetail reconciliationDetail) {
        DynamicObject dynamicObject = packDetailInfo(null, reconciliationDetail);
        DynamicObject[] resultArray = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return toReconciliationDetail(resultArray[0]);
    }


    /**
     * Loads the stored record by id and overwrites its fields from the given detail before
     * updating. getId() is unboxed to call findOneById(long), so the id must be non-null; if no
     * record exists, packDetailInfo receives null and builds a fresh object with a new createtime.
     */
    public void update(ReconciliationDetail reconciliationDetail) {
        DynamicObject dynamicObject = findOneById(reconciliationDetail.getId());
        dynamicObject = packDetailInfo(dynamicObject, reconciliationDetail);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * Loads each record one at a time, in input order, then sends all of them in one update call;
     * dynamicObjects[i] always corresponds to reconciliationDetails.get(i).
     */
    public void updateAll(List<ReconciliationDetail> reconciliationDetails) {
        DynamicObject[] dynamicObjects = new DynamicObject[reconciliationDetails.size()];
        for (int i = 0; i < reconciliationDetails.size(); i++) {
            ReconciliationDetail detail = reconciliationDetails.get(i);
            DynamicObject dynamicObject = findOneById(detail.getId());
            dynamicObject = packDetailInfo(dynamicObject, detail);
            dynamicObjects[i] = dynamicObject;
        }
        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * A null id is ignored; otherwise deletes every record whose primary key equals id.
     */
    public void deleteById(Long id) {
      if(id!=null){
          QFilter filter = QFilter.of("id=?", id);
          DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
      }
    }

    /**
     * Null or empty lists return before touching the metadata cache; otherwise deletes by primary
     * key values using the entity type from EntityMetadataCache.
     */
    public void deleteAllByIds(List<Long> ids) {
        if (ids == null || ids.size() == 0){
            return;
        }
        IDataEntityType dt = EntityMetadataCache.getDataEntityType(DETAILINFO_ENTITY);
        DeleteServiceHelper.delete(dt, ids.toArray());
    }

    public void delete(ReconciliationDetail reconciliationDetail) {

    }

    /**
     * Same lookup as findOneById(long), but accepts a boxed Long, builds the filter with the
     * three-argument QFilter constructor, and returns the raw DynamicObject, or null when nothing
     * matches.
     */
    public DynamicObject selectById(Long id) {
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Both values are compared as text because packDetailInfo stores refid and upload_flag through
     * toString(); uploadFlag must be non-null.
     */
    public DynamicObject[] findByTaskIdAndUploadFlag(long taskId, Long uploadFlag) {
        QFilter filter = QFilter.of("refid=? and upload_flag = ?", String.valueOf(taskId), uploadFlag.toString());
        return BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Builds one new DynamicObject per detail and saves them in a single batch. The save result is
     * not read back, so the given details do not receive the generated ids; use save when the id
     * is needed.
     */
    public void saveAll(List<ReconciliationDetail> reconciliationDetails) {
        if (reconciliationDetails == null || reconciliationDetails.size() == 0) {
            return;
        }
        DynamicObject[] dynamicObjects = new DynamicObject[reconciliationDetails.size()];
        for (int i = 0; i < reconciliationDetails.size(); i++) {
            ReconciliationDetail detail = reconciliationDetails.get(i);
            DynamicObject dynamicObject = packDetailInfo(null, detail);
            dynamicObjects[i] = dynamicObject;
        }
        SaveServiceHelper.save(dynamicObjects);
    }

    /**
     * Returns null when no record has this id, otherwise the mapped detail.
     */
    public ReconciliationDetail findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        ReconciliationDetail reconciliationDetail = null;
        if (dynamicObject != null) {
            reconciliationDetail = toReconciliationDetail(dynamicObject);
            return reconciliationDetail;
        }
        return reconciliationDetail;
    }

    /**
     * Primitive-id lookup used by update and updateAll; loadSingle yields null when there is no
     * match.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * Matches refid against its text form wrapped in single quotes, e.g. refid 42 becomes the
     * filter refid='42'. refid must be non-null.
     */
    public List<ReconciliationDetail> findByRefid(Long refid) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("refid='" + refid.toString() + "'");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Returns an empty list without querying when refid is null or empty. The account number
     * filter on acc_no.number is added only when accNo is non-empty, so a blank accNo matches all
     * accounts.
     */
    public List<ReconciliationDetail> findByRefidInAndAccNo(List<Long> refid, String accNo) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return reconciliationDetails;
        }
        // Each Long is turned into text because packInOfStrByList quotes every value and refid is
        // stored as text.
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter[] qFilters;
        if (StringUtils.isNotEmpty(accNo)) {
            QFilter accNoFilter = QFilter.of("acc_no.number=?", accNo);
            qFilters = new QFilter[]{filter, accNoFilter};
        } else {
            qFilters = new QFilter[]{filter};
        }
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, qFilters);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Same shape as findByRefidInAndAccNo, with protocol_no as the optional second filter; the
     * one-element array is replaced only when protocolNo is non-empty.
     */
    public List<ReconciliationDetail> findByRefidsAndProtocolNo(List<Long> refid, String protocolNo){
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return reconciliationDetails;
        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter[] qFilters = {filter};
        if (StringUtils.isNotEmpty(protocolNo)) {
            QFilter protocolNoFilter = QFilter.of("protocol_no=?", protocolNo);
            qFilters = new QFilter[]{filter, protocolNoFilter};
        }
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, qFilters);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }


    /**
     * Loads every record whose refid is in the list; a null or empty list yields an empty list and
     * no query.
     */
    public List<ReconciliationDetail> findByRefids(List<Long> refid) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return reconciliationDetails;
        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Pageable query over refids with an optional account filter. getSort() is read before the
     * empty check, so pageRequest and its Sort must be non-null even when refid is empty, in which
     * case an empty PageImpl is returned.
     */
    public Page<ReconciliationDetail> findByRefidInAndAccNoPage(List<Long> refid, String accNo,Pageable pageRequest) {
        Page<ReconciliationDetail> reconciliationDetailPage = new PageImpl<>();
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        int page = pageRequest.getPageNumber();
        int pageSize = pageRequest.getPageSize();
        StringBuilder orderBy = new StringBuilder();
        Sort sort = pageRequest.getSort();
        List<Sort.Order> orders =sort.toList();
        if (refid == null || refid.size() == 0) {
            return reconciliationDetailPage;
        }
        // Joins the sort orders into an order-by clause, with a comma after every entry except the
        // last. For example, orders createtime ascending then file_name descending give createtime
        // asc,file_name desc; no orders give an empty string.
        for(int i=0; i<orders.size(); i++){
            if(i == orders.size()-1){
                if (orders.get(i).getDirection().isAscending()){
                    orderBy.append(orders.get(i).getProperty()).append(" asc");
                }else{
                    orderBy.append(orders.get(i).getProperty()).append(" desc");
                }
            }else{
                if (orders.get(i).getDirection().isAscending()){
                    orderBy.append(orders.get(i).getProperty()).append(" asc,");
                }else{
                    orderBy.append(orders.get(i).getProperty()).append(" desc,");
                }
            }
        }

        // Refids become text so they fit the quoted IN list built by packInOfStrByList.
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter[] qFilters = null;
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        if (StringUtils.isNotEmpty(accNo)) {
            QFilter accNoFilter = QFilter.of("acc_no.number=?", accNo);
            qFilters = new QFilter[]{filter, accNoFilter};
        } else {
            qFilters = new QFilter[]{filter};
        }
        // Loads only the requested page with the given order; page number and size come straight
        // from the Pageable and are not adjusted here.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, qFilters, orderBy.toString(), page, pageSize);
        Page<ReconciliationDetail> pageDetail;
        // A null page result yields the empty page with no total.
        if (dynamicObjects==null){
            return reconciliationDetailPage;
        }else{
            for (DynamicObject dynamicObject : dynamicObjects) {
                ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
                reconciliationDetails.add(reconciliationDetail);
            }
            long total;
            // Counts all records that match the same filters, without paging, so PageImpl can
            // report the overall total and page count. try-with-resources closes the DataSet even
            // when count throws.
            try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), DETAILINFO_ENTITY, "id", qFilters, "")) {
                total = ds.count("id",false);
            }
            pageDetail = new PageImpl<>(reconciliationDetails, pageRequest, total);
            return pageDetail;
        }

    }

    /**
     * Paged variant with optional account and protocol filters; it sorts, pages and counts the
     * same way as findByRefidInAndAccNoPage.
     */
    public Page<ReconciliationDetail> findByRefidInAndAccNoAndProtocolNoPage(List<Long> refid, String accNo,String protocolNo,Pageable pageRequest) {
        Page<ReconciliationDetail> reconciliationDetailPage = new PageImpl<>();
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        int page = pageRequest.getPageNumber();
        int pageSize = pageRequest.getPageSize();
        StringBuilder orderBy = new StringBuilder();
        Sort sort = pageRequest.getSort();
        List<Sort.Order> orders =sort.toList();
        if (refid == null || refid.size() == 0) {
            return reconciliationDetailPage;
        }
        for(int i=0; i<orders.size(); i++){
            if(i == orders.size()-1){
                if (orders.get(i).getDirection().isAscending()){
                    orderBy.append(orders.get(i).getProperty()).append(" asc");
                }else{
                    orderBy.append(orders.get(i).getProperty()).append(" desc");
                }
            }else{
                if (orders.get(i).getDirection().isAscending()){
                    orderBy.append(orders.get(i).getProperty()).append(" asc,");
                }else{
                    orderBy.append(orders.get(i).getProperty()).append(" desc,");
                }
            }
        }

        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter[] qFilters = null;
        // Sized for the most filters this method can add: refid, account number and protocol
        // number.
        List<QFilter> qFilterList = new ArrayList<>(3);
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        qFilterList.add(filter);
        if (StringUtils.isNotEmpty(accNo)) {
            QFilter accNoFilter = QFilter.of("acc_no.number=?", accNo);
            qFilterList.add(accNoFilter);
        }
        if(StringUtils.isNotEmpty(protocolNo)){
            QFilter protocolNoFilter = QFilter.of("protocol_no=?", protocolNo);
            qFilterList.add(protocolNoFilter);
        }
        // Only the filters added above reach the load and the count, so both see exactly the same
        // conditions.
        qFilters = qFilterList.toArray(new QFilter[qFilterList.size()]);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, qFilters, orderBy.toString(), page, pageSize);
        Page<ReconciliationDetail> pageDetail;
        if (dynamicObjects==null){
            return reconciliationDetailPage;
        }else{
            for (DynamicObject dynamicObject : dynamicObjects) {
                ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
                reconciliationDetails.add(reconciliationDetail);
            }
            long total;
            try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), DETAILINFO_ENTITY, "id", qFilters, "")) {
                total = ds.count("id",false);
            }
            pageDetail = new PageImpl<>(reconciliationDetails, pageRequest, total);
            return pageDetail;
        }
    }

    /**
     * Returns only records whose status equals the FINISH id, compared as text, and whose
     * upload_flag is one of the given flags. uploadFlags must be non-null.
     */
    public List<ReconciliationDetail> selectByUploadFlag(List<Integer> uploadFlags) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        // status is stored as text, so the enum id goes through String.valueOf before comparison.
        QFilter statusFilter = QFilter.of("status=?", String.valueOf(TaskStatusEnum.FINISH.getId()));
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter uploadFlagFilter = QFilter.of(packInOfStrByList("upload_flag", uploads));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{statusFilter, uploadFlagFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Builds an IN clause from text values, each placed verbatim between single quotes. For
     * example, filed refid with values 1 and 2 gives refid in ('1','2'). Commas go only between
     * values; the list is not checked for emptiness.
     */
    public String packInOfStrByList(String filed, List<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(filed).append(" in (");
        for (int i = 0; i < arrayList.size(); i++) {
            String str = arrayList.get(i);
            stringBuilder.append("'");
            stringBuilder.append(str);
            stringBuilder.append("'");
            if (i < arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * refid arrives already as text and is bound as a parameter; the flags are turned into text
     * for the quoted IN list.
     */
    public List<ReconciliationDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlags) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter refidFilter = QFilter.of("refid=?", refid);
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter uploadFlagFilter = QFilter.of(packInOfStrByList("upload_flag", uploads));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{refidFilter, uploadFlagFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Exact match on refid and status, with status turned into text to match how packDetailInfo
     * stores it.
     */
    public List<ReconciliationDetail> findByRefidAndStatus(String refid, Integer status) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("refid=? and status=?", refid, String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * All four conditions must match exactly; bank version and bank login are compared by the
     * number of the referenced record, not by internal id.
     */
    public List<ReconciliationDetail> findByCustomIdAndBankVersionAndBankLoginIdAndTransDate(String customId, String bankVersionId,
                                                                                             String bankLoginId, LocalDate transDate) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and bank_login.number=? and trans_date=?", customId, bankVersionId,
                bankLoginId, transDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Combines a quoted refid IN list with a text status match. refids must be non-null, and there
     * is no early return for an empty list.
     */
    public List<ReconciliationDetail> findByRefidInAndStatus(List<Long> refids, Integer status) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        List<String> refidList = refids.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter refidFilter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter statusFilter = new QFilter("status", "=",String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{refidFilter, statusFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Exact match on reconciliation_no; returns an empty list when none match.
     */
    public List<ReconciliationDetail> findByReconciliationNo(String reconciliationNo) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter reconciliationNoFilter = new QFilter("reconciliation_no", "=", reconciliationNo);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{reconciliationNoFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }


    /**
     * Returns null when nothing matches, because toReconciliationDetail maps a null record to
     * null. refid must be non-null since it is converted with toString().
     */
    public ReconciliationDetail findByRefidAndFileName(Long refid, String fileName) {

        QFilter filter = QFilter.of("refid=? and file_name=?", refid.toString(), fileName);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
        return reconciliationDetail;

    }

    /**
     * Matches one trans date for a customer and bank version number.
     */
    public List<ReconciliationDetail> findByCustomIdAndBankVersionAndTransDate(String customId, String bankVersion, LocalDate transDate) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date=?", customId, bankVersion, transDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Both date bounds are inclusive (>= and <=). No order-by is passed to load, so the result
     * order is whatever the platform returns.
     */
    public List<ReconciliationDetail> findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String customId,
                                                                                                        String bankVersion,
                                                                                                        LocalDate startDate,
                                                                                                        LocalDate endDate) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date>=? and trans_date<=?", customId, bankVersion, startDate, endDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * refid and status must be non-null; both are compared as text together with the exact file
     * name.
     */
    public List<ReconciliationDetail> findByRefidAndFileNameAndStatus(Long refid, String fileName, Integer status) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);

        QFilter filter = QFilter.of("refid=? and file_name=? and status=?", refid.toString(), fileName, status.toString());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Searches all refids for the given file name and status; status must be non-null.
     */
    public List<ReconciliationDetail> findByFileNameAndStatus(String fileName, Integer status) {
        List<ReconciliationDetail> reconciliationDetails = new ArrayList<>(16);

        QFilter filter = QFilter.of("file_name=? and status=?", fileName, status.toString());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail reconciliationDetail = toReconciliationDetail(dynamicObject);
            reconciliationDetails.add(reconciliationDetail);
        }
        return reconciliationDetails;
    }

    /**
     * Converts a loaded record into a ReconciliationDetail and returns null for a null record.
     * Reference fields are taken from their number properties, and date columns are converted to
     * LocalDate or LocalDateTime through LocalDateUtil.
     */
    private ReconciliationDetail toReconciliationDetail(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        ReconciliationDetail info = new ReconciliationDetail();
        info.setId(dynamicObject.getLong("id"));

        info.setBankLoginId(dynamicObject.getString("bank_login.number"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        // accNo is filled only when RequestContextUtils.isAccNoOfReconciliationByBank returns true
        // for this bank version number; otherwise the detail's account stays unset even if acc_no
        // holds a value.
        if (RequestContextUtils.isAccNoOfReconciliationByBank(info.getBankVersionId())) {
            info.setAccNo(dynamicObject.getString("acc_no.number"));
        }
        info.setBankFilePath(dynamicObject.getString("bank_file_path"));
        info.setFileName(dynamicObject.getString("file_name"));
        info.setUploadFileName(dynamicObject.getString("upload_file_name"));
        info.setFileLink(dynamicObject.getString("file_link"));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setUploadExpMsg(dynamicObject.getString("upload_exp_msg"));
        info.setExpmsg(dynamicObject.getString("exp_msg"));

        //datetime
        info.setCompleteTime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("complete_time")));
        info.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));

        info.setRefid(dynamicObject.getLong("refid"));

        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));


        // status, upload_flag and upload_redo are stored as text. Empty values leave the Integer
        // field unset, and non-numeric text makes Integer.parseInt throw NumberFormatException.
        String status = dynamicObject.getString("status");
        if (!EBGStringUtils.isEmpty(status)) {
            info.setStatus(Integer.parseInt(status));
        }

        String uploadFlag = dynamicObject.getString("upload_flag");
        if (!EBGStringUtils.isEmpty(uploadFlag)) {
            info.setUploadFlag(Integer.parseInt(uploadFlag));
        }

        String redo = dynamicObject.getString("upload_redo");
        if (!EBGStringUtils.isEmpty(redo)) {
            info.setUploadRedo(Integer.parseInt(redo));
        }
        info.setReconciliationNo(dynamicObject.getString("reconciliation_no"));
        info.setYearMonth(dynamicObject.getString("year_month"));
        info.setReconciliationProtocolNo(dynamicObject.getString("protocol_no"));
        info.setFeedResult(dynamicObject.getString("feed_result"));

        return info;
    }

    /**
     * Fills a DynamicObject from a detail. A null input means a new record, which is created empty
     * and stamped with createtime; otherwise the given loaded record is reused and its id is set
     * again. modifytime is set to the current time on every call.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, ReconciliationDetail info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(info.getCompleteTime()));
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("exp_msg", info.getExpmsg());
        dynamicObject.set("bank_file_path", info.getBankFilePath());
        dynamicObject.set("file_name", info.getFileName());
        dynamicObject.set("upload_file_name", info.getUploadFileName());
        dynamicObject.set("file_link", info.getFileLink());
        dynamicObject.set("custom_id", info.getCustomNo());
        // refid, upload_flag and status are written with toString(), so these three getters must
        // return non-null values, or a NullPointerException is thrown before anything is saved.
        dynamicObject.set("refid", info.getRefid().toString());
        dynamicObject.set("upload_flag", info.getUploadFlag().toString());
        dynamicObject.set("upload_redo", info.getUploadRedo());
        dynamicObject.set("upload_exp_msg", info.getUploadExpMsg());
        dynamicObject.set("exp_msg", info.getExpmsg());

        Date transDate = LocalDateUtil.localDate2Date(info.getTransDate());
        dynamicObject.set("trans_date", transDate);
        dynamicObject.set("status", info.getStatus().toString());
        // org is always taken from the current RequestContext, so records are stamped with the
        // caller's organisation rather than a value on the detail.
        dynamicObject.set("org", RequestContext.get().getOrgId());

        // year_month is written only when a trans date exists, formatted as yyyyMM, so a trans
        // date in March yields the four-digit year followed by 03. Without a trans date, a reused
        // record keeps its old year_month.
        if (info.getTransDate() != null) {
            String yearMonth = LocalDateUtil.formatDate(info.getTransDate(), "yyyyMM");
            dynamicObject.set("year_month", yearMonth);
        }
        dynamicObject.set("reconciliation_no", info.getReconciliationNo());
        dynamicObject.set("protocol_no", info.getReconciliationProtocolNo());
        dynamicObject.set("feed_result", info.getFeedResult());

        // The bank login reference is resolved from login id plus customer number, and the bank
        // version from its id. These lookups run once per packed record, so batch saves and
        // updates repeat them for every element.
        BankLoginRepository bankLoginRepository = BankLoginRepository.getInstance();
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(info.getBankLoginId());
        bankLoginKey.setCustomId(info.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);

        // The account reference is resolved only for bank versions reported as account-level by
        // RequestContextUtils, which is the same check that toReconciliationDetail uses before
        // reading acc_no.
        if (RequestContextUtils.isAccNoOfReconciliationByBank(info.getBankVersionId())) {
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
            DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(info.getAccNo(), info.getCustomNo());
            dynamicObject.set("acc_no", bankAcct);
        }

        return dynamicObject;
    }

    /**
     * Loads every record whose custom_id equals accountID, sets custom_id to newAccountID on each,
     * and updates them in one call. When nothing matches, an empty array is passed to update.
     */
    public void update(String accountID, String newAccountID) {
        DynamicObject[] dynamicObject = this.findOneById(accountID);
        for (DynamicObject dynamicObject1 : dynamicObject) {
            dynamicObject1.set("custom_id", newAccountID);
        }
        SaveServiceHelper.update(dynamicObject);

    }

    /**
     * Despite its name, this overload filters on custom_id and returns all matching records as an
     * array, which can be empty.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }
}
