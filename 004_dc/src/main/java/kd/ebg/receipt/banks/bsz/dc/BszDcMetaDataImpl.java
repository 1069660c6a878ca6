/*
 * Describes this bank integration to the receipt framework. It sets the base transport settings
 * (HTTP, timeout value 3, UTF-8) and the display names, which are loaded through resource keys. It
 * also lists the extra login fields that are filled in per bank login, the three service classes
 * that make up the integration, and the property config object. The public constants are the keys
 * that identify those login fields, so any code that reads the configured values must use the same
 * strings. Receipt base login config is empty, and the achieve-way option is hidden.
 */
package kd.ebg.receipt.banks.bsz.dc;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.download.ReceiptDownloadImpl;
import kd.ebg.receipt.banks.bsz.dc.service.receipt.fetch.ReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/**
 * 苏州银行直联版元数据
 *
 */
public class BszDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    // ---- base
	public static final String HOST_NO = "HOST_NO";
    /**
     * HOST_NO (core customer number) and CST_NO (online banking customer number) key plain login
     * fields whose default value is the empty string.
     */
    public static final String CST_NO = "CST_NO";
    // ---- sign
    public static final String PUBLIC_PK = "public_pk";
    public static final String PRIVATE_CERT = "private_cert";
    public static final String PRIVATE_CIPHER = "private_cipher";
    public static final String PRIVATE_CERT_FILE="private_cert_file";
    /**
     * IS_SIGN defaults to the string "false". The signing fields below use the same six-argument
     * overload, and only the key password sets its last flag to true.
     */
    public static final String IS_SIGN = "is_sign";

    /**
     * 基本配置
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    /**
     * 元数据属性主要是银行名称、版本号、描述
     */
    @Override
    public void metaDataInit() {
        // Bank name, description and the single key name all reuse resource key
        // BszDcMetaDataImpl_0, so editing that entry changes all three.
        setBankName(ResManager.loadKDString("苏州银行", "BszDcMetaDataImpl_0", "ebg-receipt-banks-bsz-dc", new Object[0]));
        // The version ID comes from BSZConstants.BANK_VERSION, which equals the ID returned by
        // BankBusinessConfig; keep the two in step.
        setBankVersionID(BSZConstants.BANK_VERSION);
        setBankShortName("BSZ");
        setBankVersionName(ResManager.loadKDString("苏州银行直联版", "BszDcMetaDataImpl_1", "ebg-receipt-banks-bsz-dc", new Object[0]));
        setDescription(ResManager.loadKDString("苏州银行", "BszDcMetaDataImpl_0", "ebg-receipt-banks-bsz-dc", new Object[0]));
        this.setKeyNames(Lists.newArrayList(new String[]{ResManager.loadKDString("苏州银行", "BszDcMetaDataImpl_0", "ebg-receipt-banks-bsz-dc", new Object[0])}));
    }

    
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Returns seven login fields in display order. The two customer numbers use the
        // four-argument call with empty defaults. The sign switch and the four key or certificate
        // fields use the six-argument call, and among those the flags differ only for the private
        // key password.
        return Lists.newArrayList(
        		BankLoginConfigUtil.getBankLoginConfig(
                        HOST_NO,
                        ResManager.loadKDString("核心客户号", "BszDcMetaDataImpl_2", "ebg-receipt-banks-bsz-dc", new Object[0]), "", ""
                ),
        		BankLoginConfigUtil.getBankLoginConfig(
                        CST_NO,
                        ResManager.loadKDString("网银客户号", "BszDcMetaDataImpl_3", "ebg-receipt-banks-bsz-dc", new Object[0]), "", ""
                ),
        		BankLoginConfigUtil.getBankLoginConfig(
        				IS_SIGN,
                        ResManager.loadKDString("是否需要签名", "BszDcMetaDataImpl_4", "ebg-receipt-banks-bsz-dc", new Object[0]), "false", false,
                        true, false
                ),
                
                BankLoginConfigUtil.getBankLoginConfig(
                        PUBLIC_PK,
                        ResManager.loadKDString("客户端公钥", "BszDcMetaDataImpl_5", "ebg-receipt-banks-bsz-dc", new Object[0]), "", false,
                        true, false
                ),
                BankLoginConfigUtil.getBankLoginConfig(
                        PRIVATE_CERT,
                        ResManager.loadKDString("客户端私钥证书", "BszDcMetaDataImpl_6", "ebg-receipt-banks-bsz-dc", new Object[0]), "", false,
                        true, false
                ),
                BankLoginConfigUtil.getBankLoginConfig(
                        PRIVATE_CIPHER,
                        ResManager.loadKDString("客户端私钥证书密码", "BszDcMetaDataImpl_7", "ebg-receipt-banks-bsz-dc", new Object[0]), "", false,
                        true, true
                ),
                BankLoginConfigUtil.getBankLoginConfig(
                		PRIVATE_CERT_FILE,
                        ResManager.loadKDString("客户端私钥文件", "BszDcMetaDataImpl_8", "ebg-receipt-banks-bsz-dc", new Object[0]), "", false,
                        true, false
                )
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers the three service implementations for this bank version: file receipt query,
        // receipt list fetch and receipt download.
        return Arrays.asList(
        		FileReceiptImpl.class, 
        		ReceiptFetchListImpl.class, 
        		ReceiptDownloadImpl.class
        );
    }
    
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // This bank version has no receipt base login fields.
        return Lists.newArrayList();
    }

    @Override
    public boolean showAchieveWay() {
        return false;
    }
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig instance is returned on each call.
        return new BankBusinessConfig();
    }
}
