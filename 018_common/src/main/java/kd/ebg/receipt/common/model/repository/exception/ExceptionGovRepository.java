/*
 * Loads governance exception rules for one business type and one exception type from
 * "aqap_gov_exception". Each rule is converted to an ExceptionGov, and only rules that carry both
 * a value and a pattern are kept in the returned list.
 */
package kd.ebg.receipt.common.model.repository.exception;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.entity.exception.ExceptionGov;

public class ExceptionGovRepository {

    String entity = "aqap_gov_exception";

    String props = "id,number,name,bd_biz_type,bd_exp,value,desc,pattern";

    public List<ExceptionGov> findByBizTypeAndExpType(String bizType, String expType) {

        // Matches on the number of the referenced business type and exception records, not on
        // their IDs.
        QFilter filter = QFilter.of("bd_biz_type.number=? and bd_exp.number=?", bizType, expType);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                entity,
                props,
                filter.toArray());

        List<ExceptionGov> exceptionGovList = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ExceptionGov exceptionGov = ExceptionGov.transFromDObject(dynamicObject);
            // Rows missing either value or pattern are dropped; when none qualify, an empty list
            // is returned.
            if (StringUtils.isNotEmpty(exceptionGov.getValue()) && StringUtils.isNotEmpty(exceptionGov.getPattern())) {
                exceptionGovList.add(exceptionGov);
            }
        }

        return exceptionGovList;

    }

}
