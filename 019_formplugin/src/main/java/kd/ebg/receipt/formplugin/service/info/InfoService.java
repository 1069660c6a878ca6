/*
 * Serves bank, bank version, login and property configuration metadata to the form plugin from one
 * ServiceInfo parsed from framework-info JSON. Every public reader calls ensureInit first,
 * directly or through getBankVersionInfo or getBankConfig, so the ServiceInfo is built on first
 * use and rebuilt when the current user's language tag differs from the one recorded in
 * CosmicCache. The parsed object lives in a static AtomicReference shared by all instances, and
 * readers either return its lists or wrap selected fields in fastjson objects. Business and
 * account config views are filtered from a JSON copy so the cached object keeps all items.
 */
package kd.ebg.receipt.formplugin.service.info;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.info.BankInfo;
import kd.ebg.receipt.common.framework.info.BankLoginInfo;
import kd.ebg.receipt.common.framework.info.PropertyConfigInfo;
import kd.ebg.receipt.common.framework.info.PropertyConfigItemInfo;
import kd.ebg.receipt.common.framework.properties.PropertyName;
import kd.ebg.receipt.common.utils.BeanFactory;
import kd.ebg.receipt.formplugin.exception.EBBizException;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.pojo.bizinfo.EBJobBean;
import kd.ebg.receipt.formplugin.pojo.bizinfo.ServiceInfo;
import kd.ebg.receipt.formplugin.util.StringUtil;
import kd.ebg.receipt.mservice.boot.configuration.FrameworkInfoConfiguration;

import org.springframework.stereotype.Service;

@Service
public class InfoService {

    private static final Log logger = LogFactory.getLog(InfoService.class);

    /**
     * Holds the last ServiceInfo parsed successfully; a failed rebuild leaves the previous value
     * in place, and it stays null until a first parse succeeds.
     */
    private static AtomicReference<ServiceInfo> serviceInfoAtomicReference = new AtomicReference<>();


    /**
     * Synchronized so concurrent calls on this instance do not rebuild at the same time. The
     * per-user key, current_lang_ followed by the user id, maps to the language tag last seen for
     * that user; an empty or different tag forces a rebuild even when a ServiceInfo is already
     * cached.
     */
    private synchronized void init() {
        boolean isNeedAgainRef = false;
        Lang lang = Lang.get();
        // Rebuild the cached metadata when the current user's language has changed
        String key = String.format("current_lang_%s", RequestContext.get().getCurrUserId());
        String currentUserLang = CosmicCache.get(key);
        if (StringUtils.isEmpty(currentUserLang) || !Objects.equals(lang.getLangTag(), currentUserLang)) {
            isNeedAgainRef = true;
            CosmicCache.putIfAbsent(key, lang.getLangTag());
        }

        // Rebuild only when nothing is cached yet or the language changed.
        if (Objects.isNull(serviceInfoAtomicReference.get()) || isNeedAgainRef) {
            String result = null;
            try {
                FrameworkInfoConfiguration infoConfiguration = BeanFactory.getBean(FrameworkInfoConfiguration.class);
                Map<String, String> map = infoConfiguration.getFrameworkInfoMap();
                // The configuration's existing map is reused only when it holds a non-empty
                // receipt entry and no language change occurred; otherwise frameworkInfoToMap
                // builds it again.
                if (map == null || StringUtil.isNullOrEmpty(map.get("eb_frameworkInfos_receipt")) || isNeedAgainRef) {
                    map  = infoConfiguration.frameworkInfoToMap();
                    logger.info("重新构建页面元数据放入内存完成");
                }
                if (map != null) {
                    result = map.get("eb_frameworkInfos_receipt");
                }
            } catch (Throwable e) {
                // Any failure, Errors included, is only logged; result stays null and the cached
                // value is kept.
                logger.error("InfoService-获取数据异常 ： ", e);
            }
            if (Objects.nonNull(result)) {
                serviceInfoAtomicReference.set(JsonUtil.fromJson(result, ServiceInfo.class));
            } else {
                logger.error("获取数据失败");
            }
        }
    }

    /**
     * Every reader funnels through here, so each access takes the synchronized init path and its
     * cache read.
     */
    private void ensureInit() {
        init();
    }

    /**
     * Copies six fields of each bank version into objects under the bankVersions array; the two
     * flags keep their boolean values.
     */
    public JSONObject getBankVersionInfo() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("bankVersions", array);
        serviceInfo.getBankVersions().forEach(version -> {
            JSONObject bankVersion = new JSONObject();
            bankVersion.put("bankVersionID", version.getBankVersionID());
            bankVersion.put("bankVersionName", version.getBankVersionName());
            bankVersion.put("bankVersionDescription", version.getBankVersionDescription());
            bankVersion.put("version", version.getVersion());
            bankVersion.put("isSupportReconciliation", version.isSupportReconciliation());
            bankVersion.put("isReconciliationOfAccNo", version.isReconciliationOfAccNo());
            array.add(bankVersion);
        });
        return result;
    }

    public List<BankInfo> getBankAll() {
        ensureInit();
        return serviceInfoAtomicReference.get().getBanks();
    }

    public List<EBJobBean> getAllJobBeans() {
        ensureInit();
        return serviceInfoAtomicReference.get().getJobBeans();
    }

    /**
     * Each bank contributes its short name, name and description under the banks array.
     */
    public JSONObject getBanksInfo() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("banks", array);
        serviceInfo.getBanks().forEach(bankInfo -> {
            JSONObject bank = new JSONObject();
            bank.put("bankShortName", bankInfo.getBankShortName());
            bank.put("bankName", bankInfo.getBankName());
            bank.put("bankDescription", bankInfo.getBankDescription());
            JSONArray keyWords = new JSONArray();
            bankInfo.getBankNameKeyWords().forEach(keyWords::add);
            array.add(bank);
        });
        return result;
    }

    /**
     * Maps bank short name to full name; with a repeated short name the later bank in list order
     * wins, since HashMap.put replaces the value.
     */
    public Map<String, String> getBankNamePairs() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        Map<String, String> bankNamePairs = Maps.newHashMapWithExpectedSize(8);
        serviceInfo.getBanks().forEach(bankInfo
                -> bankNamePairs.put(bankInfo.getBankShortName(), bankInfo.getBankName())
        );
        return bankNamePairs;
    }

    /**
     * Resolves the version first, so an unknown ID throws EBBizException; each BankLoginInfo is
     * added under loginConfigs as it is.
     */
    public JSONObject getLoginConfig(String bankVersionID) {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("loginConfigs", array);
        BankVersionInfo versionInfo = this.getBankVersionInfo(bankVersionID);
        versionInfo.getLogins().forEach(array::add);
        return result;
    }

    public PropertyConfigInfo getBankConfig(String bankVersionID) {
        BankVersionInfo versionInfo = this.getBankVersionInfo(bankVersionID);
        return versionInfo.getPropertyConfigInfo();
    }

    /**
     * Returns an empty string when the version has no property config.
     */
    public String getBusinessName(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = this.getBankConfig(bankVersionID);
        if (propertyConfigInfo != null) {
            return propertyConfigInfo.getPropertyName();
        }
        return "";

    }

    /**
     * Takes the property name of the first bank version only, so at least one version must be
     * loaded.
     */
    public String getBusinessName() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        return serviceInfo.getBankVersions().get(0).getPropertyConfigInfo().getPropertyName();
    }

    public List<BankVersionInfo> getBankVersionInfoList() {
        ensureInit();
        return serviceInfoAtomicReference.get().getBankVersions();
    }

    /**
     * The toJSONString and parseObject round trip makes a separate PropertyConfigInfo, so
     * replacing its item list leaves the cached config unchanged; only items whose isAccNo is
     * false are kept.
     */
    public PropertyConfigInfo getBankBusinessConfig(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = JSONObject.parseObject(JSONObject.toJSONString(this.getBankConfig(bankVersionID)), PropertyConfigInfo.class);
        List<PropertyConfigItemInfo> configItemInfos = propertyConfigInfo.getConfigItems().stream().filter(configItemInfo -> !configItemInfo.isAccNo()).collect(Collectors.toList());
        propertyConfigInfo.setConfigItems(configItemInfos);
        return propertyConfigInfo;
    }

    /**
     * Same copy as getBankBusinessConfig but keeps the account-level items, those with isAccNo
     * true; together the two views split the items.
     */
    public PropertyConfigInfo getBankAcntConfig(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = JSONObject.parseObject(JSONObject.toJSONString(this.getBankConfig(bankVersionID)), PropertyConfigInfo.class);
        List<PropertyConfigItemInfo> configItemInfos = propertyConfigInfo.getConfigItems().stream().filter(PropertyConfigItemInfo::isAccNo).collect(Collectors.toList());
        propertyConfigInfo.setConfigItems(configItemInfos);
        return propertyConfigInfo;
    }

    /**
     * Returns the first top-level property config with ID access, or null when none exists.
     */
    public PropertyConfigInfo getSystemConfig() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo info : propertyConfigs) {
            if ("access".equals(info.getPropertyConfigID())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Unlike getBankAcntConfig, searches the top-level property configs for one whose ID equals
     * the bank version ID, takes the account items from the first match and stops; no match gives
     * an empty list.
     */
    public List<PropertyConfigItemInfo> getBankAcntAddtionOpts(String bankVersionID) {
        List<PropertyConfigItemInfo> bankAcntAddtionOpts = new ArrayList<>(16);
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo propertyConfig : propertyConfigs) {
            if (!propertyConfig.getPropertyConfigID().equals(bankVersionID)) {
                continue;
            }
            List<PropertyConfigItemInfo> configItems = propertyConfig.getConfigItems();
            for (PropertyConfigItemInfo configItem : configItems) {
                if (configItem.isAccNo()) {
                    bankAcntAddtionOpts.add(configItem);
                }
            }
            break;
        }
        return bankAcntAddtionOpts;
    }

    /**
     * Requires both the ID common_business and a property name equal to
     * PropertyName.COMMON_BUSINESS; returns null otherwise.
     */
    public PropertyConfigInfo getCommonBusinessConfig() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo info : propertyConfigs) {
            if ("common_business".equals(info.getPropertyConfigID()) &&
                    Objects.equals(info.getPropertyName(), PropertyName.COMMON_BUSINESS.name())) {
                return info;
            }
        }
        return null;
    }


    /**
     * First version whose ID equals the argument; no match throws EBBizException with a localized
     * message carrying the ID, so callers never receive null.
     */
    public BankVersionInfo getBankVersionInfo(String bankVersionID) {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        return serviceInfo.getBankVersions()
                .stream()
                .filter(v -> v.getBankVersionID().equals(bankVersionID))
                .findFirst()
                .orElseThrow(() -> new EBBizException(String.format(ResManager.loadKDString("不存在的 bankVersionID：%s", "InfoService_1", "ebg-receipt-formplugin", new Object[0]), bankVersionID)));
    }

    /**
     * Returns the version's login list; an unknown ID throws from getBankVersionInfo.
     */
    public List<BankLoginInfo> getBankLoginInfoList(String bankVersionID){
        BankVersionInfo bankVersionInfo = this.getBankVersionInfo(bankVersionID);
        if(bankVersionInfo != null){
            return bankVersionInfo.getLogins();
        }
        return null;
    }

}
