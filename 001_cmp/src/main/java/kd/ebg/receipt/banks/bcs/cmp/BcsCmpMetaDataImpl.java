/*
 * Describes the BCS_CMP bank version to the receipt framework: its connection defaults, display
 * names, the services that handle electronic receipts, its property configuration and the extra
 * login fields a user fills in. The framework calls these hooks. The class keeps no state of its
 * own beyond the key constants, which other code can use to read the login values back. No batch
 * or detail sequence ID creators are registered, and the achieve-way option is hidden.
 */
package kd.ebg.receipt.banks.bcs.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.bcs.cmp.service.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bcs.cmp.service.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class BcsCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of the extra login fields declared in getBankLoginExtraConfig; code that reads those
     * values must use these same strings.
     */
    public static final String CST_NO = "cstNo";
    public static final String USER_NO = "userNo";
    public static final String USER_ID = "userId";
    public static final String CONST_ID = "constid";

    @Override
    public void baseConfigInit() {
        // Default exchange is over TCP with a timeout of 3, and bank messages use the GBK
        // character set.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("长沙银行", "", ""));
        // BankBusinessConfig and FileParser return this same version ID, so all three must change
        // together.
        setBankVersionID("BCS_CMP");
        setBankShortName("BCS");
        setBankVersionName(ResManager.loadKDString("长沙银行现金管理版", "", ""));
        setDescription(ResManager.loadKDString("长沙银行", "", ""));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("长沙银行", "", "")));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Receipt services for this version: the generic file receipt query, the download step,
        // and BankReceiptFetchListImpl, which builds the list of receipt files for an account and
        // day.
        return Lists.newArrayList(
                // 电子回单
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is built on each call.
        return new BankBusinessConfig();
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // Six extra login fields are declared. signProtocol is the only one with a non-empty
        // default, TCP, and the only one that passes true as its first flag. The operator-number
        // field also carries a description that is shown with it.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                        new MultiLangEnumBridge("前置机签名端口号",
                                "BcsCmpMetaDataImpl_1", "ebg-receipt-banks-bcs-cmp"), "",
                        false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                        new MultiLangEnumBridge("签名协议",
                                "BcsCmpMetaDataImpl_2", "ebg-receipt-banks-bcs-cmp"), "TCP",
                        true, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CST_NO,
                        new MultiLangEnumBridge("客户号",
                                "BcsCmpMetaDataImpl_3", "ebg-receipt-banks-bcs-cmp"), "",
                        false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID,
                        new MultiLangEnumBridge("客户ID标识",
                                "BcsCmpMetaDataImpl_4", "ebg-receipt-banks-bcs-cmp"), "",
                        false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_NO,
                        new MultiLangEnumBridge("企业操作员号",
                                "BcsCmpMetaDataImpl_5", "ebg-receipt-banks-bcs-cmp"), "",
                        false, false).setDesc(new MultiLangEnumBridge("网银中合法的企业操作员号",
                        "BcsCmpMetaDataImpl_6", "ebg-receipt-banks-bcs-cmp")),
                BankLoginConfigUtil.getMlBankLoginConfig(CONST_ID,
                        new MultiLangEnumBridge("银行提供的固定编号",
                                "BcsCmpMetaDataImpl_7", "ebg-receipt-banks-bcs-cmp"), "",
                        false, false)
        );
    }

    @Override
    public boolean showAchieveWay() {
        return false;
    }

}
