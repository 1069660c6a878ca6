/*
 * Builds configuration objects by reflection. A class annotated with EBConfigMarkType is
 * instantiated through its no-arg constructor, and each declared field marked with EBConfigMark is
 * filled from key/value rows loaded from the repositories. The three entry points differ in which
 * rows they load: bank-version and login rows merged with tenant-wide and business rows,
 * tenant-wide rows only, or business rows only. Lookup takes the first row whose key matches, so
 * the order in which the lists are concatenated sets precedence. Password-typed values are
 * decrypted, and empty results fall back to the annotation default.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.exception.ConfigUnhandleException;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;
import kd.ebg.receipt.common.framework.receipt.reflect.FieldOperateFactory;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.receipt.GlobalObjectParamConfig;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.model.repository.receipt.GlobalConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class EBConfigBuilder {

    /**
     * This field is injected by Spring, so the builder works only as the bean returned by
     * getInstance, not when created with new.
     */
    @Autowired
    private EBConfigRepository ebConfigRepository;

    @Autowired
    private GlobalConfigRepository globalConfigRepository;

    /**
     * Looks up the Spring-managed bean on every call, which lets static utility code reach the
     * injected repositories.
     */
    public static EBConfigBuilder getInstance() {
        return SpringContextUtil.getBean(EBConfigBuilder.class);
    }

    /**
     * 构建配置实例
     *
     * @param cls     E 必须要使用EBConfigMarkType注解标注的类型
     * @param loginId
     * @param <T>
     * @return
     */
    public <T> T buildConfig(Class<T> cls, String loginId) {
        EBContext context = EBContext.getContext();
        T t = null;
        try {
            EBConfigMarkType type = cls.getAnnotation(EBConfigMarkType.class);
            if (null == type) {
                throw new ConfigUnhandleException(ResManager.loadKDString("配置类必须有@EBConfigMarkType注解。", "EBConfigBuilder_0", "ebg-receipt-common", new Object[0]));
            }
            // The annotation's bankVersionID is used unless its config type is context-based; in
            // that case the current EBContext bank version wins.
            String bankVersionID = type.bankVersionID();
            if (type.configType().isBasedOnContext()) {
                bankVersionID = context.getBankVersionID();
            }
            if (StringUtils.isEmpty(loginId)) {
                // With no login given, the default login ID is the bank version plus "-1", so
                // "BANKA" becomes "BANKA-1".
                loginId = bankVersionID + "-1";
            }
            List<EBConfig> configs = getConfigFromDB(bankVersionID, loginId, context.getCustomID());
            // cls needs an accessible no-arg constructor. A failure here, like any other failure
            // in this block, is rethrown wrapped in ConfigUnhandleException; this includes the
            // missing-annotation case.
            t = cls.newInstance();
            setFieldValue(t, cls, configs);
            return t;
        } catch (Exception e) {
            throw new ConfigUnhandleException(e);
        }
    }


    /**
     * 构建全局配置实例
     *
     * @param cls E 必须要使用EBConfigMarkType注解标注的类型
     * @return
     */
    public <T> T buildConfig(Class<T> cls) {
        // The tenant is taken from RequestContext here, while the other two builders use the
        // custom ID from EBContext.
        String customID = RequestContext.get().getTenantId();
        T t = null;
        try {
            // Only the annotation's presence is checked; its bankVersionID and config type play no
            // part in global loading.
            EBConfigMarkType type = cls.getAnnotation(EBConfigMarkType.class);
            if (null == type) {
                throw new ConfigUnhandleException(ResManager.loadKDString("配置类必须有@EBConfigMarkType注解。", "EBConfigBuilder_0", "ebg-receipt-common", new Object[0]));
            }

            List<EBConfig> configs = getGlobalConfigFromDB(customID);
            t = cls.newInstance();
            setFieldValue(t, cls, configs);
            return t;
        } catch (Exception e) {
            throw new ConfigUnhandleException(e);
        }
    }

    /**
     * 构建企业业务实例
     *
     * @param cls E 必须要使用EBConfigMarkType注解标注的类型
     * @return
     */
    public <T> T buildBusinessConfig(Class<T> cls, String bankVersionid) {
        EBContext context = EBContext.getContext();
        T t = null;
        try {
            EBConfigMarkType type = cls.getAnnotation(EBConfigMarkType.class);
            if (null == type) {
                throw new ConfigUnhandleException(ResManager.loadKDString("配置类必须有@EBConfigMarkType注解。", "EBConfigBuilder_0", "ebg-receipt-common", new Object[0]));
            }
            // The bank version comes from the argument, not from the annotation or the context.
            List<EBConfig> configs = getBusinessConfigFromDB(context.getCustomID(), bankVersionid);
            t = cls.newInstance();
            setFieldValue(t, cls, configs);
            return t;
        } catch (Exception e) {
            throw new ConfigUnhandleException(e);
        }
    }

    private <T> void setFieldValue(T obj, Class<T> tClass, List<EBConfig> ebConfigs) {
        // getDeclaredFields covers only fields declared on cls itself, so marked fields inherited
        // from a superclass are not filled. Unmarked fields keep whatever the constructor set.
        Field[] fields = tClass.getDeclaredFields();
        for (Field field : fields) {
            EBConfigMark config = field.getAnnotation(EBConfigMark.class);
            if (null != config) {
                String fileName = field.getName();
                // A non-empty name on the mark replaces the field name as the lookup key; a field
                // timeout marked with name "conn_timeout" is looked up as "conn_timeout".
                if (!StringUtils.isEmpty(config.name())) {
                    fileName = config.name();
                }
                String value = getFieldValue(config.dataType(), fileName, ebConfigs);
                // Both "no matching row" and "matching row with an empty value" fall back to the
                // mark's defaultValue, which is then converted like any stored value.
                if (StringUtils.isEmpty(value)) {
                    value = config.defaultValue();
                }
                FieldOperateFactory.setFieldValue(field, obj, value);
            }
        }
    }

    private String getFieldValue(ConfigDataType type, String fieldName, List<EBConfig> ebConfigs) {
        // Stays empty when no row matches, which the caller treats as absent.
        String value = "";
        for (EBConfig config : ebConfigs) {
            if (!fieldName.equals(config.getFieldName())) {
                continue;
            }
            // The first match wins and the loop stops, so when keys are duplicated the row
            // earliest in the list is used.
            value = config.getFieldValue();
            if (Objects.equals(type.getName(), ConfigDataType.PASSWORD.getName())) {
                // Password-typed values are stored encrypted and are decrypted using the row's ID
                // as key material. This is why getConfigFromDB and getBusinessConfigFromDB copy
                // IDs into the EBConfig rows.
                value = AESUtil.unencryptedDesEncrypt(value, String.valueOf(config.getId()));
            }
            break;
        }
        return value;
    }

    //查询全部回单配置
    private List<EBConfig> getGlobalConfigFromDB(String customNo) {
        //查全局回单表
        List<GlobalObjectParamConfig> receiptGlobalObjectParamConfig = globalConfigRepository.findGlobalReceiptConfigByCustomID(customNo);

        // Tenant receipt rows are added before tenant bus rows, so for a duplicated key the
        // receipt-side value is read.
        List<EBConfig> globalReceiptConfigs = new ArrayList<>(4);

        // Converts the key/value rows into EBConfig so one lookup routine serves every source; no
        // ID is copied in this loader.
        receiptGlobalObjectParamConfig.forEach(o -> {
            EBConfig ebConfig = new EBConfig();
            ebConfig.setFieldValue(o.getAttrValue());
            ebConfig.setFieldName(o.getAttrKey());
            globalReceiptConfigs.add(ebConfig);
        });
        //查总线表
        List<GlobalObjectParamConfig> ebgGlobalEBGConfigByCustomID = globalConfigRepository.findGlobalEBGConfigByCustomID(customNo);


        ebgGlobalEBGConfigByCustomID.forEach(o -> {
            EBConfig ebConfig = new EBConfig();
            ebConfig.setFieldValue(o.getAttrValue());
            ebConfig.setFieldName(o.getAttrKey());
            globalReceiptConfigs.add(ebConfig);
        });
        return globalReceiptConfigs;
    }

    private List<EBConfig> getConfigFromDB(String bankVersionId, String loginId, String customNo) {
        //查全局回单表
        List<GlobalObjectParamConfig> receiptGlobalObjectParamConfig = globalConfigRepository.findGlobalReceiptConfigByCustomID(customNo);
        //查总线表
        List<EBConfig> ebgConfigs = ebConfigRepository.findEGBConfigByBankVersionIDAndBankLoginIdAndCustomId(bankVersionId, loginId, customNo);
        //查本地回单表
        List<EBConfig> receiptConfigs = ebConfigRepository.findReceiptConfigByBankVersionIDAndBankLoginIdAndCustomId(bankVersionId, loginId, customNo);
        //查询业务配置表
        List<GlobalObjectParamConfig> globalObjectParamConfig = globalConfigRepository.findBusinessConfigByCustomIDAndFromId(customNo, bankVersionId);
        List<EBConfig> allConfig = new ArrayList<>(16);
        List<EBConfig> globalReceiptConfigs = new ArrayList<>(4);
        receiptGlobalObjectParamConfig.forEach(o -> {
            EBConfig ebConfig = new EBConfig();
            ebConfig.setId(o.getId());
            ebConfig.setFieldValue(o.getAttrValue());
            ebConfig.setFieldName(o.getAttrKey());
            globalReceiptConfigs.add(ebConfig);
        });
        globalObjectParamConfig.forEach(o -> {
            EBConfig ebConfig = new EBConfig();
            ebConfig.setId(o.getId());
            ebConfig.setFieldValue(o.getAttrValue());
            ebConfig.setFieldName(o.getAttrKey());
            globalReceiptConfigs.add(ebConfig);
        });
        // Precedence follows position: local receipt rows for this bank version and login come
        // first, then bus rows, then tenant-wide receipt rows, then business rows for the bank
        // version. A key set at several levels takes the value from the earliest of these.
        allConfig.addAll(receiptConfigs);
        allConfig.addAll(ebgConfigs);
        allConfig.addAll(globalReceiptConfigs);
        return allConfig;
    }

    private List<EBConfig> getBusinessConfigFromDB(String customNo, String bankVersionId) {
        // Loads only the business rows for the tenant and the given bank version, copying their
        // IDs for password decryption.
        List<GlobalObjectParamConfig> globalObjectParamConfig = globalConfigRepository.findBusinessConfigByCustomIDAndFromId(customNo, bankVersionId);
        List<EBConfig> allConfig = new ArrayList<>(16);
        List<EBConfig> globalReceiptConfigs = new ArrayList<>(4);
        globalObjectParamConfig.forEach(o -> {
            EBConfig ebConfig = new EBConfig();
            ebConfig.setId(o.getId());
            ebConfig.setFieldValue(o.getAttrValue());
            ebConfig.setFieldName(o.getAttrKey());
            globalReceiptConfigs.add(ebConfig);
        });
        allConfig.addAll(globalReceiptConfigs);
        return allConfig;
    }

}
