/*
 * Registers the bank metadata for the BJB_DC version. It sets HTTP transport with a timeout of 3
 * and GB18030 encoding, then the localized bank names. It also declares the extra login fields an
 * administrator must fill in. Finally it lists the three service classes the framework
 * instantiates for receipt query, list fetch and download. The property configuration comes from
 * BankBusinessConfig, which contributes nothing.
 */
package kd.ebg.receipt.banks.bjb.dc;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.bjb.dc.constants.Constants;
import kd.ebg.receipt.banks.bjb.dc.service.receipt.download.ReceiptDownloadImpl;
import kd.ebg.receipt.banks.bjb.dc.service.receipt.fetch.ReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class BjbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of the user-ID and password login fields declared in getBankLoginExtraConfig; other
     * code can read the entered values back under these keys.
     */
    public static final String USERID = "userID";
    public static final String USERPD = "userPWD";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        // Matches TRAN_CHARSET, which parse also uses to decode bank responses.
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("北京银行", "BjbDcMetaDataImpl_0", "ebg-receipt-banks-bjb-dc", new Object[0]));
        setBankVersionID(Constants.BANK_VERSION_ID);
        setBankShortName("BJB");
        setBankVersionName(ResManager.loadKDString("北京银行直联版", "BjbDcMetaDataImpl_1", "ebg-receipt-banks-bjb-dc", new Object[0]));
        // Uses the same resource key as the bank name, so the description always shows the same
        // localized text as the name.
        setDescription(ResManager.loadKDString("北京银行", "BjbDcMetaDataImpl_0", "ebg-receipt-banks-bjb-dc", new Object[0]));
        // No key names are registered for this bank version.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * obtain requisite bank-based configuration information here
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Declares four extra login fields. The sign port has no default. The sign protocol
        // defaults to HTTP and is read-only, so users cannot change it. The user ID and password
        // each carry a hint on their expected format and an empty default. The password field is
        // masked.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("signPort", new MultiLangEnumBridge("签名端口号",
                        "BjbDcMetaDataImpl_2", "ebg-receipt-banks-bjb-dc")),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol", new MultiLangEnumBridge("签名协议",
                        "BjbDcMetaDataImpl_3", "ebg-receipt-banks-bjb-dc"), "HTTP").
                        set2ReadOnly(),
                BankLoginConfigUtil.getMlBankLoginConfig(USERID,
                        new MultiLangEnumBridge("用户登录ID", "BjbDcMetaDataImpl_4", "ebg-receipt-banks-bjb-dc"),
                        new MultiLangEnumBridge("小于24位的字符串(由网银开户后获得)", "BjbDcMetaDataImpl_5", "ebg-receipt-banks-bjb-dc"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(USERPD,
                        new MultiLangEnumBridge("用户网银密码", "BjbDcMetaDataImpl_6", "ebg-receipt-banks-bjb-dc"),
                        new MultiLangEnumBridge("6位字符串(由网银开户后获得)", "BjbDcMetaDataImpl_7", "ebg-receipt-banks-bjb-dc"), "").
                        set2password()
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These are the bank services the framework can use for this version: receipt info query,
        // receipt list fetch and receipt download.
        return Arrays.asList(
        		FileReceiptImpl.class //北京银行(DC)查询电子回单信息
                ,ReceiptFetchListImpl.class
                ,ReceiptDownloadImpl.class
        );
    }
    
    /**
     * Not an override of the template; it returns an empty list, so no receipt-specific base login
     * fields are added.
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig(){
        return Lists.newArrayList();
    }

    @Override
    public boolean showAchieveWay() {
        // Returning true asks the framework to show the achieve-way option for this bank.
        return true;
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A fresh config is created on each call; it has no property items.
        return new BankBusinessConfig();
    }

}
