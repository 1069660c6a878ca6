/*
 * Keeps receipt JSON payloads in the receipt_json entity, each row tied to a customer id and a
 * receipt detail id. save returns the record remapped from the first element of the save helper's
 * result rather than the object passed in. Reads go by id or by receipt detail id. Deletes go by
 * id, by record, or in bulk by receipt detail ids, split into chunks of at most 1000 per delete
 * call. The payload is written to and read from the json_tag column.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.receipt.ReceiptJson;

import org.springframework.stereotype.Component;

@Component
public class EBCReceiptInfoJsonRepository {

    /**
     * Entity name used by every load, save and delete in this class.
     */
    private static final String DETAILINFO_ENTITY = "receipt_json";
    /**
     * Column list passed to every load; the mapper reads the payload from json_tag.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,custom_id,receipt_detail_id,json,json_tag,modifytime,createtime";

    /**
     * Only one object is passed to save, so resultArray[0] is the saved counterpart of info and is
     * mapped back into a fresh ReceiptJson.
     */
    public ReceiptJson save(ReceiptJson info) {
        DynamicObject dynamicObject = packDetailInfo(null, info);
        Object[] resultArray = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        ReceiptJson receiptJson = toEBCReceiptJson((DynamicObject) resultArray[0]);
        return receiptJson;
    }

    /**
     * Loads the stored row first so createtime is kept; if no row has the id, packDetailInfo
     * builds a new object with a fresh createtime.
     */
    public void update(ReceiptJson info) {
        DynamicObject dynamicObject = findOneById(info.getId());
        dynamicObject = packDetailInfo(dynamicObject, info);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * A null id skips the delete; delete(info) always issues it.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    public void delete(ReceiptJson info) {
        long id = info.getId();
        QFilter filter = QFilter.of("id=?", id);
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
    }

    /**
     * 根据回单详情id批量删除回单详情的json表中的数据
     *
     * @param ids 要删除的回单详情id的集合
     */
    public void batchDeleteByDetailIds(List<String> ids) {
        // A null or empty list deletes nothing.
        if (ids != null && ids.size() > 0) {
            // Caps how many ids go into one "in" filter and one delete call.
            int pageSize = 1000;
            if (ids.size() <= pageSize) {
                QFilter filter = new QFilter("receipt_detail_id", "in", ids);
                kd.bos.servicehelper.operation.DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
            } else {
                int count = ids.size();
                // Page count rounds up: 2500 ids give 2500 / 1000 = 2 with remainder 500, so 3
                // pages.
                int page = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;

                for (int i = 0; i < page; i++) {
                    int startIndex = i * pageSize;
                    int endIndex = (i + 1) * pageSize;
                    int initCapacity = pageSize;
                    // The last page ends at count instead of a full page: for 2500 ids, page i = 2
                    // covers indexes 2000 to 2500, that is 500 ids.
                    if (i == page - 1) {
                        endIndex = count;
                        initCapacity = count - startIndex;
                    }
                    List<String> deleteIds = new ArrayList<>(initCapacity);
                    // deleteIds becomes a subList view of ids over [startIndex, endIndex), so ids
                    // must not be structurally changed while the loop runs.
                    deleteIds = ids.subList(startIndex, endIndex);
                    QFilter filter = new QFilter("receipt_detail_id", "in", deleteIds);
                    DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
                }

            }
        }
    }

    public ReceiptJson findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            ReceiptJson receiptInfo = toEBCReceiptJson(dynamicObject);
            return receiptInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns the raw DynamicObject, or null when no row has the id.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * This text has no leading "and", so it is used as built; an empty receiptDetailId leaves both
     * the text and the parameters empty. Returns null when loadSingle finds no row.
     */
    public ReceiptJson findByReceiptDetailId(String receiptDetailId) {
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(16);
        if (!EBGStringUtils.isEmpty(receiptDetailId)) {
            expression.append("receipt_detail_id=?");
            paramsList.add(receiptDetailId);
        }
        String expressionStr = expression.toString();
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObject == null) {
            return null;
        }
        ReceiptJson receiptInfo = toEBCReceiptJson(dynamicObject);
        return receiptInfo;
    }

    /**
     * The json field is read from json_tag, the same column packDetailInfo writes it to.
     */
    private ReceiptJson toEBCReceiptJson(DynamicObject dynamicObject) {
        ReceiptJson info = new ReceiptJson();
        info.setId(dynamicObject.getLong("id"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setReceiptDetailId(dynamicObject.getString("receipt_detail_id"));
        info.setJson(dynamicObject.getString("json_tag"));
        return info;
    }

    private DynamicObject packDetailInfo(DynamicObject dynamicObject, ReceiptJson info) {
        // New object: createtime is set only here, so updates keep the original value.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            // Existing object: the id is written back from info so the update targets the same
            // row.
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("custom_id", info.getCustomNo());
        dynamicObject.set("receipt_detail_id", info.getReceiptDetailId());
        dynamicObject.set("json_tag", info.getJson());
        return dynamicObject;
    }


}
