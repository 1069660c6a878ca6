/*
 * Describes the ICBCSG_DC bank version to the receipt framework: its connection defaults,
 * localized display names, the service classes that handle its receipt work, and its property
 * configuration. The version ID set in metaDataInit matches the one returned by
 * BankBusinessConfig, which getPropertyConfig supplies, so both refer to the same bank version. No
 * login settings and no sequence ID creators are registered.
 */
package kd.ebg.receipt.banks.icbcsg.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.icbcsg.dc.services.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.icbcsg.dc.services.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class ICBCSGMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // The empty list means no login configuration items are offered for this version.
        return Lists.newArrayList();
    }

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("TCP");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // Each display text is loaded by resource key, with the Chinese literal as its default
        // text, and key ICBCSGMetaDataImpl_0 is reused for the name, the description and the key
        // names.
        this.setBankName(ResManager.loadKDString("工商银行（新加坡）", "ICBCSGMetaDataImpl_0", "ebg-receipt-banks-icbcsg-dc", new Object[0]));
        this.setBankVersionID("ICBCSG_DC");
        this.setBankShortName("ICBCSG");
        this.setBankVersionName(ResManager.loadKDString("工商银行（新加坡）直联版", "ICBCSGMetaDataImpl_1", "ebg-receipt-banks-icbcsg-dc", new Object[0]));
        this.setDescription(ResManager.loadKDString("工商银行（新加坡）", "ICBCSGMetaDataImpl_0", "ebg-receipt-banks-icbcsg-dc", new Object[0]));
        this.setKeyNames(Lists.newArrayList(new String[]{ResManager.loadKDString("工商银行（新加坡）", "ICBCSGMetaDataImpl_0", "ebg-receipt-banks-icbcsg-dc", new Object[0])}));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Three service implementations are registered for this version: file receipt query,
        // per-task download and receipt list fetch.
        return Lists.newArrayList(new Class[]{FileReceiptImpl.class, BankReceiptDownloadImpl.class, BankReceiptFetchListImpl.class});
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
        return new BankBusinessConfig();
    }
}
