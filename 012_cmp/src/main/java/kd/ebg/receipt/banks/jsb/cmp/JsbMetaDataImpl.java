/*
 * Registers the JSB_CMP receipt bank version with the framework: its identity and display names,
 * base connection settings, the login setting for the archive charset, the three receipt handlers
 * to run and the property config. The framework calls these hooks, and each call builds new lists
 * or objects.
 */
package kd.ebg.receipt.banks.jsb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class JsbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    public static final String USER_NO ="user_no";
    public static final String ORG_CODE ="org_code";
    public static final String CMS_CORP_NO ="cms_corp_no";
    public static final String ZIP_CHARSET ="zip_charset";

    /**
     * Declares one login setting under the key zip_charset, defaulting to GBK and labelled as the
     * encoding of the receipt archives the bank pushes; the download handler unzips with the
     * charset it reads through getZip_charset.
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList(
          BankLoginConfigUtil.getMlBankLoginConfig(ZIP_CHARSET,
                  new MultiLangEnumBridge("压缩包编码格式","JsbMetaDataImpl_2","ebg-receipt-banks-jsb-cmp"),
                  new MultiLangEnumBridge("银行推送的回单压缩包编码格式，默认为GBK", "JsbMetaDataImpl_3", "ebg-receipt-banks-jsb-cmp" ),
                  "GBK",
                false, true));
    }

    @Override
    public void baseConfigInit() {
        // TCP exchange, a timeout value of 3 and GBK as the message charset.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The bank name, description and key name use the same resource key, so they show the same
        // localized text.
        setBankName(ResManager.loadKDString("江苏银行", "JsbMetaDataImpl_0", "ebg-receipt-banks-jsb-cmp", new Object[0]));
        setBankVersionID(Constant.VERSION_ID);
        setBankShortName("JSB");
        setBankVersionName(ResManager.loadKDString("江苏银行现金管理平台", "JsbMetaDataImpl_1", "ebg-receipt-banks-jsb-cmp", new Object[0]));
        setDescription(ResManager.loadKDString("江苏银行", "JsbMetaDataImpl_0", "ebg-receipt-banks-jsb-cmp", new Object[0]));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("江苏银行", "JsbMetaDataImpl_0", "ebg-receipt-banks-jsb-cmp", new Object[0])));

    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Handlers for scheduled receipt pulling, receipt list fetching and single-file download;
        // BankReceiptDownloadImpl only takes tasks in the downloading state.
        return Lists.newArrayList(
                //定时拉取电子回单
                FileReceiptImpl.class,
//              回单信息列表请求
                BankReceiptFetchListImpl.class,
//              单个回单请求
                BankReceiptDownloadImpl.class
        );

    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence-ID creators are registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object on each call, reporting only the version's additional property
        // items.
        return new BankBusinessConfig();
    }
}
