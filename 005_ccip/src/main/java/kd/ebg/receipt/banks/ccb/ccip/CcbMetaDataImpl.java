/*
 * Registers the CCB_CCIP receipt channel with the framework. It sets the display names and search
 * keywords, the HTTP/3/UTF-8 transport defaults and the login fields a user fills in. It also
 * declares the receipt-download options, the three service classes behind the channel and the
 * field-matching rules that pair receipts with transactions. baseConfigInit and metaDataInit fill
 * inherited state through setters, while every getter builds fresh lists and maps on each call.
 */
package kd.ebg.receipt.banks.ccb.ccip;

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
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class CcbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Keys of the bank-assigned login fields; getBankLoginExtraConfig registers fields under these
     * strings, so changing a value changes the key a field is registered under.
     */
    public static final String custid = "custid";//电子银行合约号
    public static final String cusopr = "cusopr";//操作员ID
    public static final String cusname = "cusname";//用户名
    public static final String grpid = "grpid";//集团编号
    public static final String cstid = "cstid";//客户编号
    public static final String primarno = "primarno";//主合约号
    public static final String ccsttrid = "ccsttrid";//现金客户树编号
    public static final String ccsttrnddid = "ccsttrnddid";//现金客户树节点编号
    /**
     * Key for a file charset kept apart from the message charset; its login default is GBK, while
     * messages default to UTF-8.
     */
    public static final String FILE_ENCONDING = "fileEncoding";
    /**
     * Timeout 3 and charset UTF-8 match the default values offered by the timeout and charset
     * login fields below.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    /**
     * Labels are loaded through ResManager by resource key. Keys CcbMetaDataImpl_0 and _1 are
     * reused so the name, description and keywords share the same localized text.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国建设银行","CcbMetaDataImpl_0","ebg-receipt-banks-ccb-ccip",new Object[0]));
        setBankVersionID("CCB_CCIP");
        setBankShortName("BOC");//银行英文简称
        setBankVersionName(ResManager.loadKDString("中国建设银行企业现金管理直连版","CcbMetaDataImpl_1","ebg-receipt-banks-ccb-ccip",new Object[0]));
        setDescription(ResManager.loadKDString("中国建设银行企业现金管理直连版","CcbMetaDataImpl_1","ebg-receipt-banks-ccb-ccip",new Object[0]));
        // Four localized keywords; the full bank name reuses key CcbMetaDataImpl_0 from
        // setBankName.
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("建设银行","CcbMetaDataImpl_2","ebg-receipt-banks-ccb-ccip",new Object[0]), ResManager.loadKDString("中国建设银行","CcbMetaDataImpl_0","ebg-receipt-banks-ccb-ccip",new Object[0]),ResManager.loadKDString("建行","CcbMetaDataImpl_3","ebg-receipt-banks-ccb-ccip",new Object[0]),ResManager.loadKDString("企业现金管理直连","CcbMetaDataImpl_4","ebg-receipt-banks-ccb-ccip", new Object[0])));
    }

    /**
     * Returns fourteen fields in this order: three for the front-end machine address and ports,
     * seven bank identifiers keyed by the constants above, and four channel settings. Each entry
     * passes a key, a localized description, a default value and two flags. The second flag is
     * true only for frontProxy_Port, grpid, primarno, ccsttrid and ccsttrnddid. The first flag is
     * true only for exchangeProtocol, charset and fileEncoding.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署金蝶前置机(建行)的服务器的IP地址","CcbMetaDataImpl_5","ebg-receipt-banks-ccb-ccip", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("金蝶前置机(建行)端口,通常是2333","CcbMetaDataImpl_6","ebg-receipt-banks-ccb-ccip", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("frontProxy_Port", ResManager.loadKDString("金蝶前置机(建行)文件业务端口,通常是7777","CcbMetaDataImpl_7","ebg-receipt-banks-ccb-ccip", new Object[0]), "", false, true),
                //银行参数配置
                BankLoginConfigUtil.getBankLoginConfig(custid, ResManager.loadKDString("电子银行合约号（长度30位,银行提供）","CcbMetaDataImpl_8","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(cusopr, ResManager.loadKDString("企业操作员代码（银行提供）","CcbMetaDataImpl_9","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(grpid, ResManager.loadKDString("集团编号（组织机构代码证号，长度10位，银行提供）","CcbMetaDataImpl_10","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(cstid, ResManager.loadKDString("客户编号（银行提供）","CcbMetaDataImpl_11","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(primarno, ResManager.loadKDString("主合约号（银行提供）","CcbMetaDataImpl_12","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(ccsttrid, ResManager.loadKDString("现金客户树编号（银行提供）","CcbMetaDataImpl_13","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(ccsttrnddid, ResManager.loadKDString("现金客户树节点编号（银行提供）","CcbMetaDataImpl_14","ebg-receipt-banks-ccb-ccip",new Object[0]), "", false, true),
                //通道参数
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议","CcbMetaDataImpl_15","ebg-receipt-banks-ccb-ccip",new Object[0]), "http", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置","CcbMetaDataImpl_16","ebg-receipt-banks-ccb-ccip",new Object[0]), "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集","CcbMetaDataImpl_17","ebg-receipt-banks-ccb-ccip",new Object[0]), "UTF-8", true, false),
                BankLoginConfigUtil.getBankLoginConfig(FILE_ENCONDING, ResManager.loadKDString("文件字符集","CcbMetaDataImpl_18","ebg-receipt-banks-ccb-ccip",new Object[0]), "GBK", true, false)
        );
    }

    /**
     * Two choice fields. downloadReceiptMod offers three interface codes shown under their own
     * names, with P1CCMS006 as the default. ccipPushMode maps the yes/no labels to "true" and
     * "false" and defaults to "false". For each field, the labels and the values are listed in the
     * same order.
     */
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("downloadReceiptMod",
                        new MultiLangEnumBridge("回单下载接口选择","CcbMetaDataImpl_19","ebg-receipt-banks-ccb-ccip"),
                        new MultiLangEnumBridge("回单下载接口选择，当选择P1CCMW006时，银行参数配置中回单下载也应选择P1CCMW001接口","CcbMetaDataImpl_20","ebg-receipt-banks-ccb-ccip"),
                        Lists.newArrayList(new MultiLangEnumBridge("P1CCMS006", "", ""),new MultiLangEnumBridge("P1CCMS008", "", ""),
                                new MultiLangEnumBridge("P1CCMW006", "", "")),
                        Lists.newArrayList("P1CCMS006","P1CCMS008","P1CCMW006"), "P1CCMS006", false, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("ccipPushMode",
                        new MultiLangEnumBridge("是否银行主动推送回单","CcbMetaDataImpl_21","ebg-receipt-banks-ccb-ccip"),
                        new MultiLangEnumBridge("默认请选择否","CcbMetaDataImpl_22","ebg-receipt-banks-ccb-ccip"),
                        Lists.newArrayList(PropertiesOptions.YES_NAME, PropertiesOptions.NO_NAME),
                        Lists.newArrayList("true", "false"),
                        "false", false, false, false)
                );
    }

    /**
     * Registers three service classes: two from this bank's receipt package and FileReceiptImpl
     * from the shared receipt query package.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class,//回单下载
                FileReceiptImpl.class);
    }

    /**
     * No batch sequence ID creator is registered; an empty list is returned rather than null.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * No detail sequence ID creator is registered; an empty list is returned rather than null.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * A new BankBusinessConfig is created on each call. Its version ID, CCB_CCIP, is the same
     * string set in metaDataInit.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Builds two match rules keyed trade_default and receipt_default. Both map the first six
     * entries of DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY to field names: account, counterparty account,
     * date, amount, debit/credit flag and a serial field. The array must hold at least six
     * entries, or the indexing throws.
     */
    @Override
    public Map<String,Map<String,String>> getDetailNoRule() {
        Map<String,Map<String,String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String,String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0],"accNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1],"oppAccNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2],"transDate");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3],"Amount");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4],"cdFlag");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5],"CCBS_TxnSrlNo");
        result.put("trade_default",tradeRuleMap);

        // Repeats the trade rule except for the sixth key, which is serialNo here rather than
        // CCBS_TxnSrlNo. A change to any shared field has to be made in both maps.
        Map<String,String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0],"accNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1],"oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2],"transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3],"Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4],"cdFlag");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5],"serialNo");
        result.put("receipt_default",receiptRuleMap);
        return result;
    }

    /**
     * Fixed to false for this channel, independent of any configuration.
     */
    @Override
    public boolean showAchieveWay() {
        return false;
    }
}
