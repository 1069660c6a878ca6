/*
 * Registers the TLYH_DC receipt bank version with the receipt framework. It sets transport
 * defaults, localized bank and version names, and two extra login fields. The framework reaches
 * this bank's behaviour through the service classes listed here and through a property config that
 * contributes no items.
 */
package kd.ebg.receipt.banks.tlyh.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.tlyh.dc.constants.TLYHDcConstants;
import kd.ebg.receipt.banks.tlyh.dc.service.receipt.download.ReceiptDownloadImpl;
import kd.ebg.receipt.banks.tlyh.dc.service.receipt.fetch.ReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/**
 * 浙江泰隆银行的元数据信息
 */
public class TlyhDcMetadataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector  {

    /**
     * These serve as the keys of the two extra login fields declared in getBankLoginExtraConfig.
     */
    public static final String clientNo = "clientNo";
    public static final String clientName = "clientName";

    @Override
    public void baseConfigInit() {
        // Transport defaults are HTTP, a timeout value of 3 and UTF-8 encoding.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");

    }

    @Override
    public void metaDataInit() {
        // The bank name and the description load the same resource key, so both show the same
        // text.
        setBankName(ResManager.loadKDString("浙江泰隆银行", "TlyhDcMetadataImpl_0", "ebg-receipt-banks-tlyh-dc", new Object[0]));
        setBankVersionID(TLYHDcConstants.BANK_VERSION);
        setBankShortName("TLYH");
        setBankVersionName(ResManager.loadKDString("浙江泰隆银行直联版", "TlyhDcMetadataImpl_1", "ebg-receipt-banks-tlyh-dc", new Object[0]));
        setDescription(ResManager.loadKDString("浙江泰隆银行", "TlyhDcMetadataImpl_0", "ebg-receipt-banks-tlyh-dc", new Object[0]));

        // No key names are declared, and the list is empty rather than null.
        setKeyNames(Lists.newArrayList());
    }


    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Adds a customer number field and a customer name field, each with an empty default and a
        // description saying the bank provides the value.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(clientNo, ResManager.loadKDString("客户号", "TlyhDcMetadataImpl_2", "ebg-receipt-banks-tlyh-dc", new Object[0]), "", false, false).setDesc(ResManager.loadKDString("由银行提供", "TlyhDcMetadataImpl_3", "ebg-receipt-banks-tlyh-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(clientName, ResManager.loadKDString("客户名称", "TlyhDcMetadataImpl_4", "ebg-receipt-banks-tlyh-dc", new Object[0]), "", false, false).setDesc(ResManager.loadKDString("由银行提供", "TlyhDcMetadataImpl_3", "ebg-receipt-banks-tlyh-dc", new Object[0]))
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These are the service implementations registered for this bank version, in list order.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                ReceiptFetchListImpl.class,
                ReceiptDownloadImpl.class
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // There are no base receipt login settings beyond the extra fields above.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call builds a new instance, which reports TLYH_DC and an empty item list.
        return new BankBusinessConfig();
    }
}
