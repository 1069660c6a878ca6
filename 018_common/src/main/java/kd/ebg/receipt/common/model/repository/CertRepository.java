/*
 * Reads and writes certificate records in the aqap_bd_cert entity. Lookups filter by cert type
 * together with a bank version, config id or account number.
 * findPlateFormCertByBankVersionIDAndBankConfigID copies the first match into a CertInfo, while
 * the load methods return the raw DynamicObject arrays. Every write goes through saveCert, which
 * copies a CertInfo plus the key, name and owner ids onto a DynamicObject and saves it at once:
 * addCert builds a new object first, and updateCert reuses one the caller has already loaded, for
 * example from a load method.
 */
package kd.ebg.receipt.common.model.repository;

import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.model.CertInfo;

import org.springframework.stereotype.Component;

/**
 * 证书模板文件处理方法
 */
@Component
public class CertRepository {
    /**
     * Instance fields rather than static constants, shared by every method of this component.
     */
    private String ENTITY_NAME = "aqap_bd_cert";
    /**
     * Field list used by the load methods, so the DynamicObjects they return carry these
     * properties for saveCert or updateCert to overwrite.
     */
    private String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, bank_version_id,"
            + " type, custom_id, file_name, expire_time, is_alert, alert_day, cert_password";

    /**
     * 平台证书可以单独配置，从数据库取
     *
     * @param bankVersionID
     * @param bankConfigId
     * @return
     */
    public CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionID, String bankConfigId) {
        // This local list shadows the field and selects only the columns copied into the CertInfo
        // below.
        String selectProperties = "bank_config_id, bank_config_value_tag, custom_id, cert_password";
        DynamicObjectCollection dataList = QueryServiceHelper.query(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("bank_version_id", "=", bankVersionID),
                        new QFilter("bank_config_id", "=", bankConfigId),
                        new QFilter("type", "=", CertType.PLATEFORM_CER.getType())
                });
        if (dataList != null && dataList.size() > 0) {
            // Only the first matching row is used; when several rows match, which one comes first
            // depends on the query.
            DynamicObject dynamicObject = dataList.get(0);
            CertInfo cert = new CertInfo();
            cert.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            cert.setCertPassword(dynamicObject.getString("cert_password"));
            cert.setCustomID(dynamicObject.getString("custom_id"));
            return cert;
        }
        // Returns null, not an empty CertInfo, when nothing matches.
        return null;
    }

    /**
     * 按类型获得证书信息
     *
     * @param certType
     * @return
     */
    public DynamicObject[] loadCertByType(String certType) {
        DynamicObject[] plateFormCert = BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("type", "=", certType)});
        return plateFormCert;
    }

    /**
     * 按类型和版本获得证书信息
     *
     * @param certType
     * @param bankVersionID
     * @return
     */
    public DynamicObject[] loadCertByTypeAndBankVersion(String certType, String bankVersionID) {
        DynamicObject[] plateFormCert = BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("bank_version_id", "=", bankVersionID),
                        new QFilter("type", "=", certType)});
        return plateFormCert;
    }

    /**
     * 获得账号证书信息
     *
     * @param accno
     * @return
     */
    public DynamicObject[] loadCertByAcnt(String accno) {
        // Filters on acnt_no, which saveCert fills only when it is given a non-empty account
        // number.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("acnt_no", "=", accno),
                        new QFilter("type", "=", CertType.ACNT_CER.getType())});
        return dynamicObjects;
    }

    /**
     * 更新接口
     *
     * @param cerData
     * @param key
     * @param name
     * @param bankVersionID
     * @param certInfo
     * @param type
     */
    public void updateCert(DynamicObject cerData, String key, String name, String bankVersionID, CertInfo certInfo,
                           String type) {
        // Passes null for the login and account, so saveCert leaves any existing bank_login_id and
        // acnt_no on cerData unchanged.
        this.saveCert(cerData, key, name, bankVersionID, null, null, certInfo, type);
    }

    public void saveCert(DynamicObject cerData, String key, String name, String bankVersionID, String bankLoginID,
                         String accNo, CertInfo certInfo, String type) {
        cerData.set("bank_config_id", key);
        cerData.set("bank_config_value_tag", certInfo.getFileContent());
        cerData.set("bank_config_name", name);
        // Empty or null ids are skipped rather than written, so an update keeps the stored value
        // for that column.
        if (StringUtils.isNotEmpty(bankVersionID)) {
            cerData.set("bank_version_id", bankVersionID);
        }
        if (StringUtils.isNotEmpty(bankLoginID)) {
            cerData.set("bank_login_id", bankLoginID);
        }
        if (StringUtils.isNotEmpty(accNo)) {
            cerData.set("acnt_no", accNo);
        }
        // Unlike the ids above, these fields are always written, so a null in certInfo overwrites
        // what the record held.
        cerData.set("custom_id", certInfo.getCustomID());
        cerData.set("type", type);
        cerData.set("file_name", certInfo.getFileName());
        if (certInfo.getExpireTime() != null) {
            // Converts the LocalDateTime to java.util.Date in the JVM's default time zone; a
            // missing expire time leaves the column as it was.
            cerData.set("expire_time", Date.from(certInfo.getExpireTime().atZone(ZoneId.systemDefault()).toInstant()));
        }
        cerData.set("is_alert", certInfo.isAlert());
        cerData.set("alert_day", certInfo.getAlertDay());
        cerData.set("cert_password", certInfo.getCertPassword());

        // Saves immediately through the record's own entity type, so each addCert or updateCert
        // call is a separate save.
        SaveServiceHelper.save(cerData.getDataEntityType(), new DynamicObject[]{cerData});
    }

    public void addCert(String key, String name, String bankVersionID, CertInfo certInfo, String type) {
        this.addCert(key, name, bankVersionID, null, null, certInfo, type);
    }

    public void addCert(String key, String name, String bankVersionID, String bankLoginID, String accNo, CertInfo certInfo,
                        String type) {
        // Builds an empty object of ENTITY_NAME, so saveCert inserts a new record rather than
        // changing an existing one.
        DynamicObject cerData = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        this.saveCert(cerData, key, name, bankVersionID, bankLoginID, accNo, certInfo, type);
    }
}
