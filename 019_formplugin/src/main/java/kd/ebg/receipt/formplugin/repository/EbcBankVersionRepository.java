/*
 * Reads and updates bank version records of the aqap_bank entity, resolving a version number from
 * an id and disabling a version by its number.
 */
package kd.ebg.receipt.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class EbcBankVersionRepository {

    private static final String ENTITY_NAME = "aqap_bank";

    public void disableByBankVersion(String bankVersion) {
        // Expects a version with this number to exist; enable is written as the string "0" and the
        // record is saved through SaveServiceHelper under its own entity type.
        DynamicObject bankVersionData = BusinessDataServiceHelper.loadSingle("aqap_bank",
                "id, number, name, status, enable", new QFilter("number", "=", bankVersion).toArray());

        bankVersionData.set("enable", "0");
        SaveServiceHelper.save(bankVersionData.getDataEntityType(), new DynamicObject[] {bankVersionData});
    }

    public String getBankVersionByID(String id) {
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, "number", new QFilter[] {new QFilter("id", "=", id)});

        String bankVersion = (String) datas.get(0).get("number");

        return bankVersion;
    }
}
