/*
 * Describes the CCB_DC bank version to the receipt framework: its default TCP transport settings,
 * display names and keywords, the login fields an administrator fills in, and the receipt services
 * it offers. baseConfigInit and metaDataInit store these values through setters inherited from
 * FBEMetaDataTemplate. The get methods return lists of login fields, service classes and sequence
 * creators, plus the property config. Display text goes through ResManager.loadKDString, with one
 * key per string in the ebg-receipt-banks-ccb-dc resource group.
 */
package kd.ebg.receipt.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.ccb.dc.constants.CcbDcConstants;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/**
 * 建设银行外联版
 *
 */
public class CcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Login field keys used in getBankLoginExtraConfig; the CIPHER field is keyed by the string
     * PASSWORD, not by the constant's own name.
     */
    public static final String CUST_ID = "CUST_ID";//网银客户号
    public static final String USER_ID = "USER_ID";//操作员号
    public static final String CIPHER = "PASSWORD";//密码
    /**
     * Keys for the front proxy connection fields, whose defaults are set in
     * getBankLoginExtraConfig.
     */
    public static final String frontProxy_protocol = "front_proxy_protocol";
    public static final String frontProxy_ip = "front_proxy_ip";
    public static final String frontProxy_port = "front_proxy_port";
    public static final String frontProxy_timeOut = "front_proxy_timeOut";
    /**
     * Key for the field holding the bank test server's date in yyyyMMdd form, as its label says.
     */
    public static final String TEST_DATE = "TEST_DATE";

    @Override
    public void baseConfigInit() {
        // Transport defaults for this version are TCP, a timeout of 3 and GB18030 text; the
        // exchangeProtocol, timeout and charset login fields below default to the same values.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GB18030");

    }

    @Override
    public void metaDataInit() {
        // Resource key CcbDcMetaDataImpl_0 is reused here and as the first keyword, so both show
        // the same text.
        setBankName(ResManager.loadKDString("建设银行", "CcbDcMetaDataImpl_0", "ebg-receipt-banks-ccb-dc", new Object[0]));
        setBankVersionID(CcbDcConstants.VERSION_ID);
        setBankShortName("CCB");
        // Version name and description share key CcbDcMetaDataImpl_1 and so always read the same.
        setBankVersionName(ResManager.loadKDString("中国建设银行外联版", "CcbDcMetaDataImpl_1", "ebg-receipt-banks-ccb-dc", new Object[0]));
        setDescription(ResManager.loadKDString("中国建设银行外联版", "CcbDcMetaDataImpl_1", "ebg-receipt-banks-ccb-dc", new Object[0]));
        // Keyword list: the short bank name, the full bank name, the abbreviation, and the word
        // for the direct-connect edition.
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("建设银行", "CcbDcMetaDataImpl_0", "ebg-receipt-banks-ccb-dc", new Object[0])
                , ResManager.loadKDString("中国建设银行", "CcbDcMetaDataImpl_2", "ebg-receipt-banks-ccb-dc", new Object[0])
                , ResManager.loadKDString("建行", "CcbDcMetaDataImpl_3", "ebg-receipt-banks-ccb-dc", new Object[0])
                , ResManager.loadKDString("外联版", "CcbDcMetaDataImpl_4", "ebg-receipt-banks-ccb-dc", new Object[0]))
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Login fields in display order: ip and exchangePort give the bank front machine address,
        // and set2IntegerPort marks the port as an integer. CIPHER alone uses the five-argument
        // overload. The front proxy fields default to port 2302, protocol http and timeout 5.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("建行外联版本前置机IP", "CcbDcMetaDataImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("建行外联版本端口", "CcbDcMetaDataImpl_6", "ebg-receipt-banks-ccb-dc", new Object[0]), "", false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig(CUST_ID, ResManager.loadKDString("建行外联版本的'网银客户号'(银行提供)", "CcbDcMetaDataImpl_7", "ebg-receipt-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, ResManager.loadKDString("建行外联版本的'操作员号'(银行提供)", "CcbDcMetaDataImpl_8", "ebg-receipt-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(CIPHER, ResManager.loadKDString("建行外联版本的'操作员密码'(银行提供)）", "CcbDcMetaDataImpl_9", "ebg-receipt-banks-ccb-dc", new Object[0]), "", false, true, true),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_port, ResManager.loadKDString("金蝶代理服务器端口号(批量代发6W2102,6w0111接口需要搭建)", "CcbDcMetaDataImpl_10", "ebg-receipt-banks-ccb-dc", new Object[0]), "2302", false, false),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_protocol, ResManager.loadKDString("金蝶代理服务器通讯协议", "CcbDcMetaDataImpl_11", "ebg-receipt-banks-ccb-dc", new Object[0]), "http", true, true),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_timeOut, ResManager.loadKDString("金蝶代理服务器超时设置", "CcbDcMetaDataImpl_12", "ebg-receipt-banks-ccb-dc", new Object[0]), "5", false, true),
                BankLoginConfigUtil.getBankLoginConfig(TEST_DATE, ResManager.loadKDString("银行测试服务器时间，格式yyyyMMdd", "CcbDcMetaDataImpl_13", "ebg-receipt-banks-ccb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CcbDcMetaDataImpl_14", "ebg-receipt-banks-ccb-dc", new Object[0]), "tcp", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置", "CcbDcMetaDataImpl_15", "ebg-receipt-banks-ccb-dc", new Object[0]), "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CcbDcMetaDataImpl_16", "ebg-receipt-banks-ccb-dc", new Object[0]), "GB18030", true, false)
        );

    }


    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // No receipt-specific base login fields are added for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Services for this version are the shared FileReceiptImpl plus this package's download
        // and list-fetch services; BankReceiptDownloadImpl takes tasks in the DOWNLOADING status.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version supplies no batch or detail sequence ID creators.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on each call; its version ID CCB_DC matches
        // CcbDcConstants.VERSION_ID.
        return new BankBusinessConfig();
    }

}
