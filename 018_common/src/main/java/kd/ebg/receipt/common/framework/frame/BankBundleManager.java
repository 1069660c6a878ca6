/*
 * Builds and serves a registry of bank plugins at Spring startup, then hands out their business
 * implementations on demand. `init` first turns the concurrency JSON into system properties, then
 * reads the atomic interface definitions, then validates and registers each bank plugin collector.
 * For each bank version it builds a `BankVersion` whose implementation classes are grouped by
 * business interface, and groups versions under a `Bank` keyed by short name. The `getImpl` family
 * resolves a version ID and interface to an implementation, routing between several candidates
 * through a stored route or each candidate's `match`. Instances are cached per implementation
 * class in a shared concurrent map.
 */
package kd.ebg.receipt.common.framework.frame;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.CheckUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.receipt.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfig;
import kd.ebg.receipt.common.framework.route.RouteMatchType;
import kd.ebg.receipt.common.framework.route.RouteMeta;
import kd.ebg.receipt.common.framework.services.BankInterfaceRouteService;
import kd.ebg.receipt.common.model.BankInterfaceRoute;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BankBundleManager {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankBundleManager.class);

    /**
     * Expected to be a JSON object mapping a key to a concurrency count; `init` copies each pair
     * into a system property, and an empty or missing value skips that step.
     */
    @Value("${ebservice.bank.concurrentCount}")
    private String conCountJson; //前置机并发配置

    private List<BankMetaDataCollector> bankMetaDataCollectorList;
    private List<AtomicBizMetaCollector> atomicBizMetaCollectorList;
    private List<BankVersionMetaInfo> bankVersionMetaInfos;
    /**
     * Keyed by bank version ID; when the same ID is registered twice, the second registration's
     * login configs are appended to the first list instead of replacing it.
     */
    private Map<String, List<BankLoginConfig>> bankVersionMapConfig;
    /**
     * Keyed by bank version ID; unlike the login configs, a repeated ID overwrites the earlier
     * entry.
     */
    private Map<String, List<BankConfig>> bankPwdCertMapConfig;
    private Map<String, PropertyConfig> bankVersionMapPropertyConfig;
    /**
     * Holds only metas from collectors whose `type()` is `AtomicMetaType.BIZ`; metas from any
     * other type go to `sysMetas`.
     */
    private List<AtomicBizMeta> bizMetas;
    private List<AtomicBizMeta> sysMetas;
    /**
     * Filled from every atomic collector, business or system, before any bank is processed; its
     * order decides the order in which implementation classes are grouped into each version's
     * `implMap`.
     */
    private List<Class<? extends IBankServiceDesc>> bizInterfaceList;
    /**
     * Keyed by the exact bank version ID, including IDs from extension meta infos; a later
     * registration of the same ID replaces the earlier `BankVersion`.
     */
    private Map<String, BankVersion> bankVersionMap;
    /**
     * Keyed by bank short name, so several bank versions that share a short name end up under one
     * `Bank`.
     */
    private Map<String, Bank> bankMap;
    /**
     * Holds one instance per implementation class, shared by every bank version that lists the
     * class; filled eagerly during registration and lazily by `getImpl(Class)`.
     */
    private Map<Class<? extends IBankService>, IBankService> bizImplClass2Impl;

    /**
     * Exact, case-sensitive lookup that returns null for an unknown ID; `getBankShortName` is the
     * one lookup here that ignores case.
     */
    public BankVersion getBankVersionInfo(String bankVersionID) {
        return bankVersionMap.get(bankVersionID);
    }

    public String getConCountJson() {
        return conCountJson;
    }

    public void setConCountJson(String conCountJson) {
        this.conCountJson = conCountJson;
    }

    public List<BankMetaDataCollector> getBankMetaDataCollectorList() {
        return bankMetaDataCollectorList;
    }

    public void setBankMetaDataCollectorList(List<BankMetaDataCollector> bankMetaDataCollectorList) {
        this.bankMetaDataCollectorList = bankMetaDataCollectorList;
    }

    public List<AtomicBizMetaCollector> getAtomicBizMetaCollectorList() {
        return atomicBizMetaCollectorList;
    }

    public void setAtomicBizMetaCollectorList(List<AtomicBizMetaCollector> atomicBizMetaCollectorList) {
        this.atomicBizMetaCollectorList = atomicBizMetaCollectorList;
    }

    public List<BankVersionMetaInfo> getBankVersionMetaInfos() {
        return bankVersionMetaInfos;
    }

    public void setBankVersionMetaInfos(List<BankVersionMetaInfo> bankVersionMetaInfos) {
        this.bankVersionMetaInfos = bankVersionMetaInfos;
    }

    public Map<String, List<BankLoginConfig>> getBankVersionMapConfig() {
        return bankVersionMapConfig;
    }

    public void setBankVersionMapConfig(Map<String, List<BankLoginConfig>> bankVersionMapConfig) {
        this.bankVersionMapConfig = bankVersionMapConfig;
    }

    public Map<String, List<BankConfig>> getBankPwdCertMapConfig() {
        return bankPwdCertMapConfig;
    }

    public void setBankPwdCertMapConfig(Map<String, List<BankConfig>> bankPwdCertMapConfig) {
        this.bankPwdCertMapConfig = bankPwdCertMapConfig;
    }

    public Map<String, PropertyConfig> getBankVersionMapPropertyConfig() {
        return bankVersionMapPropertyConfig;
    }

    public void setBankVersionMapPropertyConfig(Map<String, PropertyConfig> bankVersionMapPropertyConfig) {
        this.bankVersionMapPropertyConfig = bankVersionMapPropertyConfig;
    }

    public void setBizMetas(List<AtomicBizMeta> bizMetas) {
        this.bizMetas = bizMetas;
    }

    public List<AtomicBizMeta> getSysMetas() {
        return sysMetas;
    }

    public void setSysMetas(List<AtomicBizMeta> sysMetas) {
        this.sysMetas = sysMetas;
    }

    public List<Class<? extends IBankServiceDesc>> getBizInterfaceList() {
        return bizInterfaceList;
    }

    public void setBizInterfaceList(List<Class<? extends IBankServiceDesc>> bizInterfaceList) {
        this.bizInterfaceList = bizInterfaceList;
    }

    public Map<String, BankVersion> getBankVersionMap() {
        return bankVersionMap;
    }

    public void setBankVersionMap(Map<String, BankVersion> bankVersionMap) {
        this.bankVersionMap = bankVersionMap;
    }

    public Map<String, Bank> getBankMap() {
        return bankMap;
    }

    public void setBankMap(Map<String, Bank> bankMap) {
        this.bankMap = bankMap;
    }

    public Map<Class<? extends IBankService>, IBankService> getBizImplClass2Impl() {
        return bizImplClass2Impl;
    }

    public void setBizImplClass2Impl(Map<Class<? extends IBankService>, IBankService> bizImplClass2Impl) {
        this.bizImplClass2Impl = bizImplClass2Impl;
    }

    public GlobalPropertyConfig getGlobalPropertyConfig() {
        return globalPropertyConfig;
    }

    public BankInterfaceRouteService getRouteService() {
        return routeService;
    }

    private final GlobalPropertyConfig globalPropertyConfig;

    private final BankInterfaceRouteService routeService;

    /**
     * Only stores the injected collaborators and collector lists; every derived map and list stays
     * null until `init` runs after construction.
     */
    public BankBundleManager(GlobalPropertyConfig globalPropertyConfig, BankInterfaceRouteService routeService, List<BankMetaDataCollector> bankMetaDataCollectorList, List<AtomicBizMetaCollector> atomicBizMetaCollectorList) {
        this.globalPropertyConfig = globalPropertyConfig;
        this.routeService = routeService;
        this.bankMetaDataCollectorList = bankMetaDataCollectorList;
        this.atomicBizMetaCollectorList = atomicBizMetaCollectorList;
    }

    /**
     * Runs once after injection; every getter that reads the registry depends on this having
     * completed.
     */
    @PostConstruct
    public void init() {
        logger.info("加载银行前置机并发锁数量...");
        // Example: a value of {"ABC":3} logs the pair and sets the system property
        // "ABC_concurrentCount" to "3".
        if (!StringUtils.isEmpty(conCountJson)) {
            JSONObject jasonObject = JSONObject.parseObject(conCountJson);
            Map<String, Integer> bankConCountMap = (Map) jasonObject;
            for (Map.Entry<String, Integer> entry : bankConCountMap.entrySet()) {
                logger.info(entry.getKey() + "前置机并发锁数量：" + entry.getValue());
                String key = entry.getKey() + "_concurrentCount";
                // The property is set JVM-wide, so it is visible to any code in the process, not
                // just this component.
                System.setProperty(key, String.valueOf(entry.getValue()));
            }
        }

        logger.info("开始初始化业务系统...");

        // All derived collections are recreated here, so a second call to `init` rebuilds the
        // registry from the collectors rather than adding to it.
        bizMetas = Lists.newArrayList();
        sysMetas = Lists.newArrayList();
        bankVersionMetaInfos = Lists.newArrayList();
        bizInterfaceList = Lists.newArrayList();
        bankVersionMap = Maps.newHashMapWithExpectedSize(8);
        bankMap = Maps.newHashMapWithExpectedSize(8);
        bizImplClass2Impl = Maps.newConcurrentMap();
        bankVersionMapConfig = Maps.newHashMapWithExpectedSize(8);
        bankPwdCertMapConfig = Maps.newHashMapWithExpectedSize(8);
        bankVersionMapPropertyConfig = Maps.newConcurrentMap();

        // A null atomic collector list fails startup, whereas a null bank collector list is
        // tolerated below and simply registers no banks.
        Preconditions.checkNotNull(atomicBizMetaCollectorList,
                ResManager.loadKDString("支持的业务接口不能为null","BankBundleManager_0","ebg-receipt-common",new Object[0]));

        // 处理支持的业务原子接口定义
        atomicBizMetaCollectorList.forEach(this::dealAtomicBizMetaCollector);

        // 处理银行插件相关的信息
        if (Objects.nonNull(bankMetaDataCollectorList)) {
            // Must run after the atomic collectors have been processed, because
            // `dealBankMetaDataCollector` groups implementation classes using the interfaces
            // already collected in `bizInterfaceList`.
            bankMetaDataCollectorList.stream()
                    .filter(bankMetaDataCollector -> {
                        // The filter doubles as validation: it returns false for any collector
                        // that fails a check, so that plugin is skipped and the others still load.
                        boolean result = true;
                        try {
                            Preconditions.checkNotNull(bankMetaDataCollector,
                                    ResManager.loadKDString("银行插件元信息对象不能为 null","BankBundleManager_1","ebg-receipt-common",new Object[0]));
                            BankVersionMetaInfo bankVersionMetaInfo = bankMetaDataCollector.getBankVersionMetaInfo();
                            Preconditions.checkNotNull(bankVersionMetaInfo,
                                    ResManager.loadKDString("银行插件实现 银行版本元数据不能为 null","BankBundleManager_2","ebg-receipt-common",new Object[0]));
                            String bankShortName = bankVersionMetaInfo.getBankShortName();
                            String bankVersionID = bankVersionMetaInfo.getBankVersionID();
                            String bankName = bankVersionMetaInfo.getBankName();
                            List<String> keyNames = bankVersionMetaInfo.getKeyNames();
                            Preconditions.checkState(StrUtil.isNotBlank(bankShortName),
                                    ResManager.loadKDString("银行简码 bankShortName 不能为空","BankBundleManager_3","ebg-receipt-common",new Object[0]));
                            Preconditions.checkState(StrUtil.isNotBlank(bankVersionID),
                                    String.format(ResManager.loadKDString("银行插件:%s银行版本简码 bankVersionID 不能为空","BankBundleManager_25","ebg-receipt-common",new Object[0]),bankVersionID));
                            // Both the version ID and the short name must pass
                            // `CheckUtil.checkNumberWord`, the check the message describes as
                            // letters or digits only.
                            Preconditions.checkState(CheckUtil.checkNumberWord(bankVersionID),
                                    ResManager.loadKDString("银行版本简码 bankVersionID 必须为字母或者数字","BankBundleManager_6","ebg-receipt-common",new Object[0]));
                            Preconditions.checkState(CheckUtil.checkNumberWord(bankShortName),
                                    String.format(ResManager.loadKDString("银行插件:%s银行简码 bankShortName 必须为字母或者数字","BankBundleManager_26","ebg-receipt-common",new Object[0]),bankVersionID));
                            Preconditions.checkNotNull(keyNames,
                                    String.format(ResManager.loadKDString("银行插件:%s银行别名不能为 null","BankBundleManager_27","ebg-receipt-common",new Object[0]),bankVersionID));
                            Preconditions.checkState(StrUtil.isNotBlank(bankName),
                                    String.format(ResManager.loadKDString("银行插件:%s银行名不能为空","BankBundleManager_28","ebg-receipt-common",new Object[0]),bankVersionID));
                            List<Class<? extends IBankService>> bizImplClasses = bankMetaDataCollector.getBizImplClasses();
                            Preconditions.checkNotNull(bizImplClasses,
                                    String.format(ResManager.loadKDString("银行插件:%s业务实现接口不能为 null","BankBundleManager_29","ebg-receipt-common",new Object[0]),bankVersionID));
                            // An empty list of implementation classes is rejected, since such a
                            // version could never serve any interface.
                            Preconditions.checkState(!bizImplClasses.isEmpty(),
                                    String.format(ResManager.loadKDString("银行插件:%s业务实现接口不能为空","BankBundleManager_30","ebg-receipt-common",new Object[0]),bankVersionID));
                            List<BankLoginConfig> bankLoginConfigs = bankMetaDataCollector.getBankLoginConfig();
                            // Missing login configs or a null property config only produce a
                            // warning; the plugin is still registered.
                            if (Objects.isNull(bankLoginConfigs) || bankLoginConfigs.isEmpty()) {
                                logger.warn("银行插件 : {} 没有定义连接银行需要的参数", new Object[]{bankVersionID});
                            }
                            PropertyConfig propertyConfig = bankMetaDataCollector.getPropertyConfig();
                            if (Objects.isNull(propertyConfig)) {
                                logger.warn("银行插件 : {} 返回的插件配置为 null", new Object[]{bankVersionID});
                            }
                        } catch (Throwable e) {
                            // Catching `Throwable` means errors such as class-loading failures
                            // inside a collector also exclude only that plugin instead of aborting
                            // startup.
                            logger.error("银行插件加载失败" + e.getMessage(), e);
                            result = false;
                        }

                        // Only the primary meta info is validated here; extension meta infos
                        // registered later in `dealBankMetaDataCollector` pass through without
                        // these checks.
                        return result;
                    }).forEach(this::dealBankMetaDataCollector);
        }

        // 上述已经挨个初始化，这里主要是检查数量
        logger.info("业务接口个数 : {}", bizMetas.size());
        // The loop above has already registered everything; these lines only log counts and
        // contents for inspection.
        bizMetas.forEach(meta -> logger.info(meta.toString()));

        logger.info("系统接口个数 : {}", sysMetas.size());
        sysMetas.forEach(meta -> logger.info(meta.toString()));

        if (Objects.nonNull(bankMetaDataCollectorList)) {
            logger.info("找到 {} 个银行插件实现", bankMetaDataCollectorList.size());
        }

        // Logs every registered version ID, including those that came from extension meta infos.
        bankVersionMap.keySet().forEach(logger::info);

        logger.info("初始化完成...");
    }

    /**
     * Records every interface from one atomic collector in `bizInterfaceList` and files the metas
     * as business or system according to the collector's type; a null meta list is skipped.
     */
    private void dealAtomicBizMetaCollector(AtomicBizMetaCollector atomicBizMetaCollector) {
        List<AtomicBizMeta> atomicBizMetas = atomicBizMetaCollector.getAtomicBizMeta();
        if (Objects.nonNull(atomicBizMetas)) {
            atomicBizMetas.forEach(meta -> {
                Preconditions.checkNotNull(meta,
                        ResManager.loadKDString("接口元信息对象 AtomicBizMeta 不能为空","BankBundleManager_12","ebg-receipt-common",new Object[0]));
                Preconditions.checkNotNull(meta.getBizInterface(),
                        ResManager.loadKDString("接口元信息中 业务接口 不能为空","BankBundleManager_13","ebg-receipt-common",new Object[0]));
                // No duplicate check is made, so an interface declared by two collectors appears
                // twice; grouping then still adds each implementation once per occurrence.
                bizInterfaceList.add(meta.getBizInterface());
            });

            if (AtomicMetaType.BIZ == atomicBizMetaCollector.type()) {
                bizMetas.addAll(atomicBizMetas);
            } else {
                sysMetas.addAll(atomicBizMetas);
            }
        }
    }

    /**
     * Registers the collector's primary version, then each extension version, reusing the same
     * implementation classes, login configs, certificate configs and property config for all of
     * them.
     */
    private void dealBankMetaDataCollector(BankMetaDataCollector bankMetaDataCollector) {

        BankVersionMetaInfo bankVersionMetaInfo = bankMetaDataCollector.getBankVersionMetaInfo();
        dealBankMetaDataCollector(bankMetaDataCollector, bankVersionMetaInfo);


        // 处理多版本情况，多版本放置在ext方法中
        List<BankVersionMetaInfo> bankVersionMetaInfos = bankMetaDataCollector.getBankVersionExtMetaInfos();
        if (bankVersionMetaInfos != null && bankVersionMetaInfos.size() > 0) {
            for (BankVersionMetaInfo info : bankVersionMetaInfos) {
                dealBankMetaDataCollector(bankMetaDataCollector, info);
            }
        }
    }

    /**
     * Registers one bank version: it merges configs, builds a `BankVersion` with its
     * interface-to-implementation map, attaches it to its `Bank`, and instantiates the
     * implementations ahead of first use.
     */
    private void dealBankMetaDataCollector(BankMetaDataCollector bankMetaDataCollector, BankVersionMetaInfo bankVersionMetaInfo) {
        String bankShortName = bankVersionMetaInfo.getBankShortName(); // 银行简码
        String bankVersionID = bankVersionMetaInfo.getBankVersionID(); // 银行版本
        List<String> keyNames = bankVersionMetaInfo.getKeyNames(); // 银行别名
        List<Class<? extends IBankService>> bizImplClasses = bankMetaDataCollector.getBizImplClasses(); // 业务实现
        List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses = bankMetaDataCollector.getBatchSeqIDClasses(); // 批号业务实现
        List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses = bankMetaDataCollector.getDetailSeqIDClasses(); // 流水号业务实现
        List<BankLoginConfig> bankLoginConfigs = bankMetaDataCollector.getBankLoginConfig(); // 连接银行需要配置的参数
        List<BankConfig> bankConfigs = bankMetaDataCollector.getBankConfig(); // 连接银行需要配置的证书密码参数
        PropertyConfig propertyConfig = bankMetaDataCollector.getPropertyConfig(); // 插件参数配置
        // Example: if version "V1" is registered with configs [a] and again with [b], the stored
        // list becomes [a, b]; if the second list is null, [a] is kept unchanged.
        if (bankVersionMapConfig.get(bankVersionID) != null) {
            List<BankLoginConfig> tempBankLoginConfigs = bankVersionMapConfig.get(bankVersionID);
            if (bankLoginConfigs != null) {
                // This appends to the list object stored on the first registration, so the
                // `BankVersion` built from that earlier registration sees the added entries as
                // well.
                tempBankLoginConfigs.addAll(bankLoginConfigs);
            }
            bankVersionMapConfig.put(bankVersionID, tempBankLoginConfigs);
        } else {
            bankVersionMapConfig.put(bankVersionID, bankLoginConfigs);
        }
        bankPwdCertMapConfig.put(bankVersionID, bankConfigs);

        if (Objects.nonNull(propertyConfig)) {
            // A non-null property config is registered both globally and under this version ID; a
            // null one is left out of both.
            globalPropertyConfig.registryPropertyConfig(propertyConfig);
            bankVersionMapPropertyConfig.put(bankVersionID, propertyConfig);
        }
        // 处理银行版本信息
        BankVersion bankVersion = new BankVersion();
        bankVersion.setBankLoginConfigs(bankLoginConfigs);
        bankVersion.setBankConfigs(bankConfigs);
        bankVersion.setBankVersionID(bankVersionID);
        bankVersion.setBankName(bankVersionMetaInfo.getBankName());
        bankVersion.setBankVersionMetaInfo(bankVersionMetaInfo);
        bankVersion.setConcurrentCount(bankVersionMetaInfo.getConcurrentCount());
        bankVersion.setBizImplClasses(bizImplClasses);
        bankVersion.setBatchSeqIDClasses(batchSeqIDClasses);
        bankVersion.setDetailSeqIDClasses(detailSeqIDClasses);
        bankVersion.setPropertyConfig(propertyConfig);
        bankVersion.setBankVersionName(bankVersionMetaInfo.getBankVersionName());
        // Every registered version is marked available, and its property function items are
        // explicitly set to null.
        bankVersion.setAvailable(true);
        bankVersion.setShowInJdy(bankMetaDataCollector.showInJdy());
        bankVersion.setBankPropertyFunItems(null);
        bankVersion.setSupportReconciliation(bankVersionMetaInfo.isSupportReconciliation());
        bankVersion.setReconciliationOfAccNo(bankVersionMetaInfo.isReconciliationOfAccNo());

        // 按业务接口归类实现类
        Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap = Maps.newHashMapWithExpectedSize(8);
        // Example: with interfaces A and B and implementations C1 (implements A) and C2
        // (implements A and B), the map becomes A to [C1, C2] and B to [C2]; an implementation
        // matching no known interface is left out.
        for (Class<? extends IBankServiceDesc> bizInterface : bizInterfaceList) {
            bizImplClasses.forEach(implClass -> {
                if (bizInterface.isAssignableFrom(implClass)) {
                    if (implMap.containsKey(bizInterface)) {
                        List<Class<? extends IBankService>> implList = implMap.get(bizInterface);
                        implList.add(implClass);
                    } else {
                        List<Class<? extends IBankService>> implList = Lists.newArrayList();
                        implList.add(implClass);
                        implMap.put(bizInterface, implList);
                    }
                }
            });
        }
        bankVersion.setImplMap(implMap);

        // Registered before the `Bank` is updated, so the version is reachable by ID even if the
        // bank grouping below were to fail.
        bankVersionMap.put(bankVersionID, bankVersion);

        // The first version seen for a short name supplies the bank's name and description; later
        // versions only add their keywords and themselves to the existing `Bank`.
        if (bankMap.containsKey(bankShortName)) {
            Bank bank = bankMap.get(bankShortName);
            bank.addBankNameKeyWord(keyNames);
            bank.addBankVersion(bankVersion);
        } else {
            Bank bank = new Bank();
            bank.setBankName(bankVersionMetaInfo.getBankName());
            bank.setBankShortName(bankShortName);
            bank.setBankDescription(bankVersionMetaInfo.getDescription());
            bank.setBankNameKeyWords(keyNames);
            bank.addBankVersion(bankVersion);
            bankMap.put(bankShortName, bank);
        }

        // Instantiates implementations eagerly so the first request does not pay the cost,
        // skipping classes already cached by another version.
        for (List<Class<? extends IBankService>> implClassList : implMap.values()) {
            for (Class<? extends IBankService> implClass : implClassList) {
                if (!bizImplClass2Impl.containsKey(implClass)) {
                    try {
                        // `newInstance` needs an accessible no-argument constructor; any exception
                        // is logged and the class is left uncached.
                        IBankService impl = implClass.newInstance();
                        bizImplClass2Impl.putIfAbsent(implClass, impl);
                    } catch (Exception e) {
                        logger.warn("业务实现类，实例化失败", new Object[]{e});
                    }
                }
            }
        }
    }

    /**
     * Reads the Spring-managed bean, so it only works once the application context is available.
     */
    public static BankBundleManager getInstance() {
        return SpringContextUtil.getBean(BankBundleManager.class);
    }

    /**
     * 根据银行版本获取简码
     */
    public String getBankShortName(String bankVersionId) {
        // Scans every bank's versions with a case-insensitive comparison and returns the map key
        // of the first match, or null when nothing matches.
        for (Map.Entry<String, Bank> entry : bankMap.entrySet()) {
            Bank bank = entry.getValue();
            for (BankVersion version : bank.getBankVersions()) {
                if (version.getBankVersionID().equalsIgnoreCase(bankVersionId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a version ID that was never registered; otherwise returns the first
     * collector whose primary or extension version ID equals it exactly.
     */
    public <T extends BankMetaDataCollector> T getBankMetaDataCollectorImpl(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankMetaDataCollector impl = null;
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            // Collectors are scanned in injection order, so if two collectors claim the same
            // version ID the first one wins here even though the registry holds the last.
            for (BankMetaDataCollector metaDataCollector : bankMetaDataCollectorList) {
                if (bankVersionID.equals(metaDataCollector.getBankVersionMetaInfo().getBankVersionID())
                        || isExtBankVersion(metaDataCollector, bankVersionID)) {
                    impl = metaDataCollector;
                    break;
                }
            }
            return (T) impl;
        }
        return null;
    }

    /**
     * True only if one of the collector's extension meta infos carries exactly this ID; a null
     * extension list counts as no match.
     */
    private boolean isExtBankVersion(BankMetaDataCollector metaDataCollector, String bankVersionID) {
        List<BankVersionMetaInfo> extInfos = metaDataCollector.getBankVersionExtMetaInfos();
        if (extInfos == null) {
            return false;
        }
        for (BankVersionMetaInfo info : extInfos) {
            if (bankVersionID.equals(info.getBankVersionID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws if the version is unknown or the interface has no implementation for it; when there
     * are several candidates, `request` is used for routing.
     */
    public <T extends IBankService> T getImpl(String bankVersionID, Class<T> bizInterface, Object request) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                return (T) getImpl(bizInterface, implClassList, request);
            } else if (!Objects.equals("IPretreat", bizInterface.getSimpleName())) {
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s","BankBundleManager_31","ebg-receipt-common",new Object[0]), bankVersionID, bizInterface.getSimpleName()));
            } else {
                return null;// 没有预处理接口实现时返回 null
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s","BankBundleManager_15","ebg-receipt-common",new Object[0]), bankVersionID));
        }
    }

    /**
     * Like `getImpl`, but returns null both for an unknown version and for an unsupported
     * interface instead of throwing.
     */
    public <T extends IBankService> T getSyncAccountImpl(String bankVersionID, Class<T> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                // Passes a null request, so routing among several implementations has no request
                // fields or `match` argument to work with.
                return (T) getImpl(bizInterface, implClassList, null);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Selects one specific implementation by class name instead of routing; a null name, unknown
     * version, unsupported interface or name not in the list each throw.
     */
    public <T extends IBankService> T getImplByClassName(String bankVersionID, Class<T> bizInterface, String implClassName) {
        if (implClassName == null) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID：%s的接口实现类为空，请通过日志检查","BankBundleManager_16","ebg-receipt-common",new Object[0]), bankVersionID));
        }
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                Class<? extends IBankService> implClass = null;
                // The comparison uses the fully qualified class name, and the chosen class is
                // served from the shared instance cache.
                implClass = implClassList.stream().filter(impl -> impl.getName().equals(implClassName)).findFirst().orElseThrow(() -> EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s","BankBundleManager_31","ebg-receipt-common",new Object[0]), bankVersionID, bizInterface.getSimpleName())));
                return (T) getImpl(implClass);

            } else {
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s","BankBundleManager_31","ebg-receipt-common",new Object[0]), bankVersionID, bizInterface.getSimpleName()));
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s","BankBundleManager_22","ebg-receipt-common",new Object[0]), bankVersionID));
        }
    }

    /**
     * Returns the first implementation registered for the interface with no routing, null when the
     * version has none, and throws only for an unknown version.
     */
    public <T extends IBankServiceDesc> T getImplOrNull(String bankVersionID, Class<T> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                return (T) getImpl(implClassList.get(0));
            } else {
                return null;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s","BankBundleManager_22","ebg-receipt-common",new Object[0]), bankVersionID));
        }
    }

    /**
     * Unlike business implementations, a new batch sequence creator is built on every call and
     * never cached; if construction fails, null is returned after the warning.
     */
    public <T extends IBankServiceDesc> T getBatchSeqIdImplOrNull(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankBatchSeqIDCreator>> implClassList = bankVersion.getBatchSeqIDClasses();
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                IBankBatchSeqIDCreator impl = null;
                try {
                    impl = implClassList.get(0).newInstance();
                } catch (Exception e) {
                    logger.warn("业务实现类，实例化失败", new Object[]{e});
                }
                return (T) impl;
            } else {
                return null;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s","BankBundleManager_22","ebg-receipt-common",new Object[0]), bankVersionID));
        }
    }

    /**
     * Same behaviour as the batch variant: a fresh instance on each call from the first detail
     * sequence class, null on failure or when none are declared.
     */
    public <T extends IBankServiceDesc> T getDetailSeqIdImplOrNull(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankDetailSeqIDCreator>> implClassList = bankVersion.getDetailSeqIDClasses();
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                IBankDetailSeqIDCreator impl = null;
                try {
                    impl = implClassList.get(0).newInstance();
                } catch (Exception e) {
                    logger.warn("业务实现类，实例化失败", new Object[]{e});
                }
                return (T) impl;
            } else {
                return null;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s","BankBundleManager_15","ebg-receipt-common",new Object[0]), bankVersionID));
        }
    }

    /**
     * Returns the stored list itself, which may be null when the plugin declared no login configs,
     * or the merged list after repeated registrations.
     */
    public List<BankLoginConfig> getBankLoginConfig(String bankVersionID) {
        return bankVersionMapConfig.get(bankVersionID);
    }

    /**
     * May return null for an unknown version or a plugin that declared no certificate or password
     * configs.
     */
    public List<BankConfig> getBankConfig(String bankVersionID) {
        return bankPwdCertMapConfig.get(bankVersionID);
    }

    /**
     * Returns the cached instance when present; otherwise creates one, logs any failure, and
     * stores it with `putIfAbsent`.
     */
    public IBankService getImpl(Class<? extends IBankService> implClass) {
        if (bizImplClass2Impl.containsKey(implClass)) {
            return bizImplClass2Impl.get(implClass);
        } else {
            IBankService impl = null;
            try {
                impl = implClass.newInstance();
            } catch (Exception e) {
                logger.warn("业务实现类，实例化失败", new Object[]{e});
            }
            // If another thread stored an instance first, the map keeps that one while this call
            // still returns the instance it created itself.
            bizImplClass2Impl.putIfAbsent(implClass, impl);
            return impl;
        }
    }

    /**
     * Only the first configured criterion is checked, in the order sub-business type, use,
     * explanation, extension data; a route with none of them set matches every request.
     */
    private boolean routeMatch(Object request, BankInterfaceRoute route) {
        boolean result = true;
        if (Objects.nonNull(route.getSubBizMatchValue())) {
            // Request values are read reflectively by field name, so the request type must carry a
            // field with the given name for the criterion to compare anything.
            result = result && RouteMatchType.getMatchType(route.getSubBizMatchType())
                    .match(route.getSubBizMatchValue(), FieldUtils.getFieldValue(request, "subBizType"));
        } else if (Objects.nonNull(route.getUseMatchValue())) {
            result = result && RouteMatchType.getMatchType(route.getUseMatchType())
                    .match(route.getUseMatchValue(), FieldUtils.getFieldValue(request, "use"));
        } else if (Objects.nonNull(route.getExplanationMatchValue())) {
            result = result && RouteMatchType.getMatchType(route.getExplanationMatchType())
                    .match(route.getExplanationMatchValue(), FieldUtils.getFieldValue(request, "explanation"));
        } else if (Objects.nonNull(route.getExtData())) {
            // Extension data is a JSON array of `RouteMeta`; every entry must match, so the result
            // is true only if all of them do, and an empty array matches.
            List<RouteMeta> routeMetas = JsonUtil.json2Array(route.getExtData(), RouteMeta.class);
            for (RouteMeta meta : routeMetas) {
                result = result && RouteMatchType.getMatchType(meta.getMatchType())
                        .match(meta.getMatchFieldValue(), FieldUtils.getFieldValue(request, meta.getMatchFieldName()));
            }

        }
        return result;
    }

    /**
     * Chooses among a version's implementations of one interface: a single candidate is returned
     * directly, otherwise a stored route is tried and then each candidate's `match`.
     */
    private IBankService getImpl(Class<?> interfaceClass,
                                 List<Class<? extends IBankService>> implClassList, Object request) {
        // 需要路由
        if (implClassList.size() == 1) {
            // With exactly one candidate, neither the route service nor the request is consulted.
            return getImpl(implClassList.get(0));
        }

        // Route lookup depends on the customer and bank version held in the current `EBContext`,
        // not on the `bankVersionID` the public caller passed in.
        String customID = EBContext.getContext().getCustomID();
        String bankVersionID = EBContext.getContext().getBankVersionID();
        BankInterfaceRoute route = routeService.getRoute(customID, bankVersionID, interfaceClass.getName());
        IBankService impl = null;
        if (Objects.nonNull(route)) {
            // If the route does not match, or names a class that is not among the candidates,
            // `impl` stays null and the fallback below decides.
            if (routeMatch(request, route)) {
                impl = implClassList.stream()
                        .filter(implClass -> implClass.getName().equals(route.getClassName())).findFirst().map(this::getImpl).orElse(null);
            }
        }

        // Fallback: first verify the request type against the interface's `match` signature, then
        // ask each candidate in list order and take the first that accepts the request.
        if (Objects.isNull(impl)) {
            checkMatchParameterType(interfaceClass, request);
            // The stream is lazy, so candidates are fetched from the cache or instantiated only
            // until the first one whose `match` returns true; if none does, a pre-check exception
            // is thrown.
            impl = implClassList.stream()
                    .map(this::getImpl)
                    .filter(implClassObj -> implClassObj.match(request))
                    .findFirst()
                    .orElseThrow(() -> EBExceiptionUtil.preCheckException(ResManager.loadKDString("没有匹配的业务实现类","BankBundleManager_17","ebg-receipt-common",new Object[0])));
        }

        return impl;
    }

    /**
     * Guards the `match` fallback by requiring the request to be an instance of the first
     * parameter type of the interface's `match` method; an interface without such a method, or
     * whose `match` takes no parameters, passes unchecked.
     */
    private void checkMatchParameterType(Class<?> interfaceClass, Object request) {
        Method[] methods = interfaceClass.getMethods();
        String methodName = "match";
        Method matchMethod = null;
        for (Method method : methods) {
            // The first public method named "match" is used; with overloads, which one comes first
            // depends on the order `getMethods` returns.
            if (methodName.equals(method.getName())) {
                matchMethod = method;
                break;
            }
        }
        if (matchMethod != null) {
            Class<?>[] classes = matchMethod.getParameterTypes();
            if (classes != null && classes.length > 0) {
                Class<?> parameterType = matchMethod.getParameterTypes()[0];
                Preconditions.checkArgument(parameterType.isInstance(request),
                        String.format(ResManager.loadKDString("传入的参数类型不正确,预期 %1$s , 实际 %2$s","BankBundleManager_32","ebg-receipt-common",new Object[0]),
                                parameterType.getSimpleName(), request.getClass().getSimpleName()));
            }
        }
    }

    /**
     * Returns the keywords of the version's own meta info, or a new empty list for an unknown
     * version, so callers never receive null.
     */
    public List<String> getBankKeyWords(String bankVersionID) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        if (Objects.nonNull(bankVersion)) {
            return bankVersion.getBankVersionMetaInfo().getKeyNames();
        }
        return Lists.newArrayList();
    }

    /**
     * Returns an empty string rather than null for an unknown version ID.
     */
    public String getBankVersionName(String bankVersionID) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        if (Objects.nonNull(bankVersion)) {
            return bankVersion.getBankVersionName();
        }
        return "";
    }

    /**
     * Returns the map's live view of the banks, so changes made by a later `init` show through it.
     */
    public Collection<Bank> getBanks() {
        return bankMap.values();
    }

    /**
     * Includes versions registered from extension meta infos, one entry per distinct version ID.
     */
    public Collection<BankVersion> getBankVersions() {
        return bankVersionMap.values();
    }

    public List<AtomicBizMeta> getBizMetas() {
        return bizMetas;
    }

    /**
     * Live view of the cached implementation instances, which grows as `getImpl(Class)` caches
     * classes not instantiated during registration.
     */
    public Collection<IBankService> getBankImpl() {
        return bizImplClass2Impl.values();
    }

}
