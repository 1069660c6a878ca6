/*
 * Stores and looks up bank-login certificates in the "aqap_bd_cert" entity. Each row is keyed by
 * bank config ID, bank login ID and custom ID and is tagged with the bank-login certificate type.
 * Lookups go through the query or load helpers with equality filters. Writes either build a new
 * object and run the save operation, or change an already loaded row and save it. To update a
 * certificate, a caller first gets the row from getBankLoginCerDatas, because updateBankLoginCert
 * takes a loaded object rather than an ID.
 */
package kd.ebg.receipt.common.model.repository;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.receipt.common.model.CertInfo;

import org.springframework.stereotype.Component;

@Component
public class UserCertRepository {

    /**
     * Entity shared by every method here; all filters and writes target it.
     */
    private static final String ENTITY_NAME = "aqap_bd_cert";

    /**
     * Only the first matching row is used, so other rows with the same four keys are ignored, and
     * null is returned when nothing matches. Only the certificate content (bank_config_value_tag)
     * and the passed customID are copied into the CertInfo; the other selected columns are fetched
     * but not mapped.
     */
    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId,
                                                                             String bankLoginID,
                                                                             String customID) {

        String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, " +
                "bank_version_id, acnt_no, type, custom_id, file_name";

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("bank_config_id", QCP.equals, bankConfigId),
                        new QFilter("bank_login_id", QCP.equals, bankLoginID),
                        new QFilter("custom_id", QCP.equals, customID),
                        new QFilter("type", QCP.equals, CertType.BANKLOGIN_CER.getType())});
        // Guards against both a null and an empty result before reading element 0.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCustomID(customID);
            return certInfo;
        }
        return null;
    }


    /**
     * Unlike the lookup above, this does not filter on bank config ID, so every certificate for
     * the login and custom ID comes back. It loads full DynamicObjects, including expire_time, so
     * one of them can be handed to updateBankLoginCert and saved.
     */
    public DynamicObject[] getBankLoginCerDatas(String bankLoginID, String customID) {
        String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, " +
                "bank_version_id, acnt_no, type, custom_id, file_name,expire_time";
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties
                , new QFilter[]{new QFilter("bank_login_id", QCP.equals, bankLoginID)
                        , new QFilter("custom_id", QCP.equals, customID)
                        , new QFilter("type", QCP.equals, CertType.BANKLOGIN_CER.getType())});
    }


    /**
     * Always inserts a new row and does not look for an existing one with the same keys, so the
     * caller chooses between this and updateBankLoginCert. The save operation's result is returned
     * so the caller can check success and errors.
     */
    public OperationResult addBankLoginCert(String bankConfigId, String bankConfigName, String bankVersion,
                                          String bankLogin, String customID, String value, String fileName) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        dataEntity.set("bank_config_id", bankConfigId);
        dataEntity.set("bank_config_value_tag", value);
        dataEntity.set("bank_config_name", bankConfigName);
        dataEntity.set("bank_login_id", bankLogin);
        dataEntity.set("bank_version_id", bankVersion);
        dataEntity.set("custom_id", customID);
        dataEntity.set("type", CertType.BANKLOGIN_CER.getType());
        dataEntity.set("file_name", fileName);
        // The expiry is not read from the certificate; a constant parsed with the yyyyMMddHHmmss
        // pattern is written on every insert and update.
        dataEntity.set("expire_time", DateUtil.string2Date("20991231000000", "yyyyMMddHHmmss"));
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_NAME, new DynamicObject[]{dataEntity},
                OperateOption.create());
        return result;

    }

    public void updateBankLoginCert(DynamicObject cerData, String bankConfigId, String bankConfigName, String bankVersion,
                                    String bankLogin, String customID, String value, String fileName) {
        cerData.set("bank_config_id", bankConfigId);
        // A blank value keeps the stored certificate content, so an update can change names or the
        // file name without resending the content. Every other field is overwritten, even with
        // null.
        if (StrUtil.isNotBlank(value)) {
            cerData.set("bank_config_value_tag", value);
        }
        cerData.set("bank_config_name", bankConfigName);
        cerData.set("bank_login_id", bankLogin);
        cerData.set("bank_version_id", bankVersion);
        cerData.set("custom_id", customID);
        cerData.set("type", CertType.BANKLOGIN_CER.getType());
        cerData.set("file_name", fileName);
        cerData.set("expire_time", DateUtil.string2Date("20991231000000", "yyyyMMddHHmmss"));
        // Uses a plain save with the object's own entity type rather than the save operation, so
        // no OperationResult is returned to the caller.
        SaveServiceHelper.save(cerData.getDataEntityType(), new DynamicObject[]{cerData});
    }


}
