/*
 * Declares the CEB_DC bank version's metadata. It sets base connection defaults and localized
 * display names through setters on the template parent. It also builds lists of login fields,
 * receipt options and reconciliation options, names the service classes that list and download
 * receipts and reconciliation statements, and maps the first six match-rule keys to record field
 * names. Apart from the setter calls, each method builds and returns a new value and reads no
 * field of this class.
 */
package kd.ebg.receipt.banks.ceb.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.constant.PropertiesOptions;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.ceb.dc.constant.CebDcConstants;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.BankReconciliationDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.BankReconciliationFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.business.receipt.query.FileReconciliationImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class CEBDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * The same "CEB_DC" literal appears in metaDataInit and in BankBusinessConfig, so a change to
     * the version ID must be made in all three places. The key constants below repeat the literal
     * keys in getBankLoginExtraConfig, which uses its own string literals rather than these
     * fields.
     */
    public static final String BANK_VERSION_ID = "CEB_DC";
    public static final String CIF_NO = "CifNo";
    public static final String USER_ID = "UserID";
    public static final String USER_CIPHER = "UserPassword";
    public static final String OPERATOR_ID = "OperatorID";
    public static final String SIGNDATE4Test = "SignDate4Test";
    public static final String FRONT_PROXY_PROTOCOL = "FrontProxyProtocol";
    public static final String FRONT_PROXY_IP = "FrontProxyIP";
    public static final String FRONT_PROXY_PORT = "FrontProxyPort";
    public static final String FRONT_PROXY_TIMEOUT = "FrontProxyTimeout";

    /**
     * Connection defaults for this version: HTTP exchange, timeout 3 and GBK charset. These match
     * the default values of the protocol, timeout and charset login fields in
     * getBankLoginExtraConfig.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
        setSupportReconciliation(true);
    }

    /**
     * Each label is loaded through ResManager.loadKDString with a resource key in the
     * ebg-receipt-banks-ceb-dc group and the literal as its default text. Key _0 is used for the
     * bank name, the description and the second key name, so all three always share one
     * translation.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国光大银行", "CEBDCMetaDataImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]));
        setBankVersionID("CEB_DC");
        setBankShortName("CEB");
        setBankVersionName(ResManager.loadKDString("中国光大银行直连版", "CEBDCMetaDataImpl_1", "ebg-receipt-banks-ceb-dc", new Object[0]));
        setDescription(ResManager.loadKDString("中国光大银行", "CEBDCMetaDataImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]));
        // Two key-name labels: key _2, and key _0, which is the same as the bank name.
        this.setKeyNames(Lists.newArrayList(new String[]{ResManager.loadKDString("光大银行", "CEBDCMetaDataImpl_2", "ebg-receipt-banks-ceb-dc", new Object[0]), ResManager.loadKDString("中国光大银行", "CEBDCMetaDataImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0])}));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The first five entries are the credential keys that the class constants name. They are
        // followed by the ip, exchangePort, exchangeProtocol, timeout and charset fields, whose
        // defaults "http", "3" and "GBK" repeat baseConfigInit, and then the four front-proxy
        // fields. FrontProxyPort defaults to "2302" and is the only entry passed through
        // set2IntegerPort(). FrontProxyTimeout defaults to "5". For FrontProxyIP, the third
        // argument is a localized text loaded by key _14 rather than a literal value.
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getBankLoginConfig("UserID", ResManager.loadKDString("用户号元素/企业编号", "CEBDCMetaDataImpl_3", "ebg-receipt-banks-ceb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig("UserPassword", ResManager.loadKDString("用户密码", "CEBDCMetaDataImpl_4", "ebg-receipt-banks-ceb-dc", new Object[0]), "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig("OperatorID", ResManager.loadKDString("操作员号/提交人号/审核IC卡的卡号", "CEBDCMetaDataImpl_5", "ebg-receipt-banks-ceb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("CifNo", ResManager.loadKDString("来源客户号/所属客户号", "CEBDCMetaDataImpl_6", "ebg-receipt-banks-ceb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("SignDate4Test", ResManager.loadKDString("光大银行测试环境时间，格式：yyyyMMdd", "CEBDCMetaDataImpl_7", "ebg-receipt-banks-ceb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署CsiiProxy的服务器的IP地址", "CEBDCMetaDataImpl_8", "ebg-receipt-banks-ceb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("CsiiProxy服务端口号", "CEBDCMetaDataImpl_9", "ebg-receipt-banks-ceb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CEBDCMetaDataImpl_10", "ebg-receipt-banks-ceb-dc", new Object[0]), "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置", "CEBDCMetaDataImpl_11", "ebg-receipt-banks-ceb-dc", new Object[0]), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CEBDCMetaDataImpl_12", "ebg-receipt-banks-ceb-dc", new Object[0]), "GBK", true),
                BankLoginConfigUtil.getBankLoginConfig("FrontProxyIP", ResManager.loadKDString("星河代理服务器ip", "CEBDCMetaDataImpl_13", "ebg-receipt-banks-ceb-dc", new Object[0]), ResManager.loadKDString("代理服务器ip，一般与部署CsiiProxy的服务器的ip地址相同", "CEBDCMetaDataImpl_14", "ebg-receipt-banks-ceb-dc", new Object[0]), false, false),
                BankLoginConfigUtil.getBankLoginConfig("FrontProxyPort", ResManager.loadKDString("星河代理服务端口", "CEBDCMetaDataImpl_15", "ebg-receipt-banks-ceb-dc", new Object[0]), "2302", false, false).set2IntegerPort(), BankLoginConfigUtil.getBankLoginConfig("FrontProxyProtocol", ResManager.loadKDString("星河代理服务协议", "CEBDCMetaDataImpl_16", "ebg-receipt-banks-ceb-dc", new Object[0]), "http", true), BankLoginConfigUtil.getBankLoginConfig("FrontProxyTimeout", ResManager.loadKDString("星河代理服务超时设置", "CEBDCMetaDataImpl_17", "ebg-receipt-banks-ceb-dc", new Object[0]), "5")});
    }

    /**
     * Each option pairs a list of display names with a list of stored values of the same length,
     * matched by index. For receiptFileType, the CebDcConstants.PDF_NAME label stores "PDF" and
     * OFD_NAME stores "OFD", and the default is "PDF". For is_support_today_receipt, the yes and
     * no labels store "true" and "false", and the default is "false".
     */
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getMlBankLoginConfig("receiptFileType", new MultiLangEnumBridge("回单文件格式", "CEBDCMetaDataImpl_18", "ebg-receipt-banks-ceb-dc"), new MultiLangEnumBridge("支持PDF和OFD两种回单文件格式，默认是PDF格式", "CEBDCMetaDataImpl_19", "ebg-receipt-banks-ceb-dc"), Lists.newArrayList(new MultiLangEnumBridge[]{CebDcConstants.PDF_NAME, CebDcConstants.OFD_NAME}), Lists.newArrayList(new String[]{"PDF", "OFD"}), "PDF", false, false, false), BankLoginConfigUtil.getMlBankLoginConfig("is_support_today_receipt", new MultiLangEnumBridge("是否支持当日回单", "CEBDCMetaDataImpl_20", "ebg-receipt-banks-ceb-dc"), new MultiLangEnumBridge("1.如果支持，则会自动创建当日回单", "CEBDCMetaDataImpl_21", "ebg-receipt-banks-ceb-dc"), Lists.newArrayList(new MultiLangEnumBridge[]{PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME}), Lists.newArrayList(new String[]{"true", "false"}), "false", false, false, false)});
    }

    public List<BankLoginConfig> getReconciliationConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getMlBankLoginConfig("isSupportReconciliation", new MultiLangEnumBridge("是否需要对账单", "CEBDCMetaDataImpl_22", "ebg-receipt-banks-ceb-dc"), new MultiLangEnumBridge("是否需要对账单，默认为否", "CEBDCMetaDataImpl_23", "ebg-receipt-banks-ceb-dc"), Lists.newArrayList(new MultiLangEnumBridge[]{PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME}), Lists.newArrayList(new String[]{"true", "false"}), "false", false, false, false)});
    }

    /**
     * Four of the six classes are the bank-specific receipt and reconciliation list and download
     * services. FileReceiptImpl and FileReconciliationImpl come from the shared business query
     * package. The raw Class array is placed into the bounded wildcard list without a check, so
     * each entry must actually implement IBankService.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(new Class[]{BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class, BankReconciliationFetchListImpl.class, BankReconciliationDownloadImpl.class, FileReceiptImpl.class, FileReconciliationImpl.class});
    }

    /**
     * Returns an empty list, so this version registers no batch sequence ID creator.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Returns an empty list, so no detail sequence ID creator is registered either.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Builds a new BankBusinessConfig on every call, so callers never share one instance.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Builds two rule maps, "trade_default" and "receipt_default". Each maps slots 0 to 5 of
     * CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY to a field name, so that array must hold
     * at least six keys. For example, slot 3 maps to "Amount" in both maps. The two maps differ
     * only in slot 5.
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // For trade records, slot 5 maps to the transaction sequence field transSeqNo.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "transSeqNo");
        result.put("trade_default", tradeRuleMap);
        Map<String, String> receiptRuleMap = new HashMap<>();
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // For receipts, slot 5 maps to serialNo instead of transSeqNo. The other five fields match
        // the trade map, so a change to one shared field has to be made in both maps.
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");
        result.put("receipt_default", receiptRuleMap);
        return result;
    }
}
