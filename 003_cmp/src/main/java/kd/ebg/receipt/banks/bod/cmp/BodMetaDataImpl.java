/*
 * Registers bank version BOD_CMP with the receipt framework. The template calls baseConfigInit for
 * transport settings and metaDataInit for display names, then asks for the service classes that
 * handle tasks for this bank. Listing, downloading and file-receipt handling come from the three
 * classes in getBizImplClasses, and settings come from BankBusinessConfig. No batch or detail
 * sequence ID creators are registered.
 */
package kd.ebg.receipt.banks.bod.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.receipt.banks.bod.cmp.service.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bod.cmp.service.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class BodMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // Timeout is given as 3, and the unit is whatever the template's setTimeOut expects.
        setTimeOut(3); // 超时时间
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // Names come from ResManager by key, so the Chinese text is only the default when no
        // translation exists; the name, description and key name all share key BodMetaDataImpl_0.
        setBankName(ResManager.loadKDString("东莞银行", "BodMetaDataImpl_0", "ebg-receipt-banks-bod-cmp", new Object[0]));
        setBankVersionID("BOD_CMP");
        setBankShortName("BOD");
        setBankVersionName(ResManager.loadKDString("东莞银行推广版", "BodMetaDataImpl_1", "ebg-receipt-banks-bod-cmp", new Object[0]));
        setDescription(ResManager.loadKDString("东莞银行", "BodMetaDataImpl_0", "ebg-receipt-banks-bod-cmp", new Object[0]));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("东莞银行", "BodMetaDataImpl_0", "ebg-receipt-banks-bod-cmp", new Object[0])));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each handler is chosen per task by its own match method: the list fetcher takes
        // PROCESSING tasks and the downloader takes DOWNLOADING tasks.
        return Lists.newArrayList(
                FileReceiptImpl.class, // 电子回单连接，电子回单列表获取，电子回单下载
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // The empty list means this bank has no batch sequence ID generation of its own.
        return Lists.newArrayList(
        );
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call.
        return new BankBusinessConfig();
    }
}
