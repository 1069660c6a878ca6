/*
 * Registers the PAB_DC bank version with the receipt framework's template: connection defaults,
 * localized display metadata, login and receipt settings, the service classes that do the work,
 * and the field mapping used to match receipts with transaction details. baseConfigInit and
 * metaDataInit set values on the inherited template, while the other methods build a new list or
 * map on each call and keep no state of their own. Display strings come from ResManager under the
 * ebg-receipt-banks-pab-dc resource group, so each key must stay paired with its text.
 */
package kd.ebg.receipt.banks.pab.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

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
import kd.ebg.receipt.banks.pab.dc.constants.Constants;
import kd.ebg.receipt.banks.pab.dc.constants.PABDCConstants;
import kd.ebg.receipt.banks.pab.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.pab.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/**
 * 平安银行
 */
public class PabDcMetaDateImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Used as the login configuration key for the bank-issued enterprise code, so that field is
     * registered under exactly this string; OperatorCode below plays the same role for the
     * operator code.
     */
    public static final String EnterpriseCode = "EnterpriseCode";//企业代码
    public static final String OperatorCode = "OperatorCode";//操作员代码

    /**
     * Sets the template defaults of HTTP exchange, a timeout of 3 and GBK encoding, the same
     * charset that PABDCConstants.ENCODING names.
     */
    @Override
    public void baseConfigInit() {
        //通信协议
        this.setExchangeProtocol("HTTP");
        //连接超时
        this.setTimeOut(3);
        //字符集
        this.setCharSet("GBK");
    }

    /**
     * The description reuses resource key PabDcMetaDateImpl_0 with the bank name, and the key
     * names list three name variants that mark this bank as a counterparty.
     */
    @Override
    public void metaDataInit() {
        //银行名称
        this.setBankName(ResManager.loadKDString("平安银行","PabDcMetaDateImpl_0", "ebg-receipt-banks-pab-dc"));
    
        // 银行版本ID
        this.setBankVersionID(Constants.bankVersionId);
    
        // 银行简称
        this.setBankShortName(Constants.bankShortName);
    
        // 银行版本名
        this.setBankVersionName(ResManager.loadKDString("平安银行直联版","PabDcMetaDateImpl_1", "ebg-receipt-banks-pab-dc"));
    
        // 描述信息
        this.setDescription(ResManager.loadKDString("平安银行","PabDcMetaDateImpl_0", "ebg-receipt-banks-pab-dc"));
    
        //对方银行名称关键字
        this.setKeyNames(Lists.newArrayList(ResManager.loadKDString("中国平安银行","PabDcMetaDateImpl_2", "ebg-receipt-banks-pab-dc"),
            ResManager.loadKDString("平安银行","PabDcMetaDateImpl_0", "ebg-receipt-banks-pab-dc"),
            ResManager.loadKDString("平安","PabDcMetaDateImpl_3", "ebg-receipt-banks-pab-dc")) );
    }

    /**
     * Builds the connection fields: front-end machine IP and port with empty defaults and false
     * flags, the two bank-issued codes, then fixed protocol, timeout and charset entries.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        List<BankLoginConfig> loginConfigs = Lists.newArrayList();
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig("ip",ResManager.loadKDString("部署平安银行前置机的机器的IP地址","PabDcMetaDateImpl_4", "ebg-receipt-banks-pab-dc"), "", false, false));
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig("exchangePort",ResManager.loadKDString("通信端口","PabDcMetaDateImpl_5", "ebg-receipt-banks-pab-dc"), "", false, false));
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig(EnterpriseCode,ResManager.loadKDString("企业代码（银行提供）","PabDcMetaDateImpl_6", "ebg-receipt-banks-pab-dc")));
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig(OperatorCode,ResManager.loadKDString("操作员代码（银行提供）","PabDcMetaDateImpl_7", "ebg-receipt-banks-pab-dc")));
        // The protocol is preset to tcp and locked with set2ReadOnly, so users cannot edit it.
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",ResManager.loadKDString("前置机通讯协议","PabDcMetaDateImpl_8", "ebg-receipt-banks-pab-dc"), "tcp").set2ReadOnly());
    
        //基础的配置
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig("timeout",ResManager.loadKDString("超时设置","PabDcMetaDateImpl_9", "ebg-receipt-banks-pab-dc"), "3"));
        // Timeout defaults to 3 to match baseConfigInit; the charset is locked to GBK, the
        // encoding the other settings also use.
        loginConfigs.add(BankLoginConfigUtil.getBankLoginConfig("charset",ResManager.loadKDString("字符集","PabDcMetaDateImpl_10", "ebg-receipt-banks-pab-dc"), "GBK").set2ReadOnly());
        return loginConfigs;
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        List<BankLoginConfig> loginConfigs = Lists.newArrayList();
        
        // Offers the receipt query interface as a choice between transaction codes F00101 and
        // ELC002, each described by what the bank returns (a whole-day summary PDF, or a zip of
        // one PDF per transaction), with F00101 preselected.
        loginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig("queryReceiptInt",
                new MultiLangEnumBridge("平安银行电子回单查询接口", "PabDcMetaDateImpl_11", "ebg-receipt-banks-pab-dc"),
                Lists.newArrayList(
                        new MultiLangEnumBridge("F00101：默认不提供，需要联系银行客户经理申请配置才可以提供，银行提供的是PDF结尾的整日汇总回单，交易生成的回单放一个文件里", "PabDcMetaDateImpl_16", "ebg-receipt-banks-pab-dc"),
                        new MultiLangEnumBridge("ELC002：用于下载单笔回单（一笔交易生成一个PDF），银行提供的是一个zip压缩包。", "PabDcMetaDateImpl_17", "ebg-receipt-banks-pab-dc")
                ),
                Lists.newArrayList("F00101","ELC002"), //与交易码对应
                Lists.newArrayList(PABDCConstants.TRANSCODE_F00101_NAME,PABDCConstants.TRANSCODE_ELC002_NAME),
                PABDCConstants.TRANSCODE_F00101,false,false,false));
        
        // Yes/No labels map to the stored strings "true" and "false"; the default "false" leaves
        // same-day receipt creation off until a user turns it on.
        loginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig("is_support_today_receipt", new MultiLangEnumBridge("是否支持当日回单", "PabDcMetaDateImpl_14", "ebg-receipt-banks-pab-dc"),
                new MultiLangEnumBridge("1.如果支持，则会自动创建当日回单", "PabDcMetaDateImpl_15", "ebg-receipt-banks-pab-dc"),
                Lists.newArrayList(PropertiesOptions.YES_NAME,PropertiesOptions.NO_NAME),
                Lists.newArrayList("true","false"),
                "false",false,false,false));
        
        return loginConfigs;
    }
    
    
    /**
     * Lists the service classes loaded for this bank: file receipt query, receipt list fetching
     * and receipt download.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.<Class<? extends IBankService>>newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }
    
    /**
     * Returns an empty list, so this version registers no batch sequence ID creator; the detail
     * method below does the same.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }
    
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }
    
    /**
     * A new BankBusinessConfig is made on each call; it reports the PAB_DC version ID.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
    
    /**
     * 设置回单对账匹配规则
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Each rule map fills the first six slots of DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY in the
        // order the inline comments give: main key, second key, date, amount, direction and
        // business serial number, each value naming a field of the trade or receipt record.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        
        // 交易流水匹配规则
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");//重要指标
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "e");//第二重要指标
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");//日期
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "e");// 金额
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "DcFlag");//方向
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "HostTrace");//业务流水号
        // The trade rule is stored under trade_default and the receipt rule under receipt_default;
        // the two use different field names for the same slots, for example accNo against acctNo
        // and HostTrace against serialNo.
        result.put("trade_default", tradeRuleMap);

        // 回单数据匹配规则
        Map<String, String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "acctNo");//重要指标
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");//第二重要指标
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");//日期
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");// 金额
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");//方向
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");//业务流水号
        result.put("receipt_default", receiptRuleMap);

        return result;
    }
}
