/*
 * Describes the JJCCB_CMP bank version to the receipt framework: its transport settings, display
 * names and the service classes it runs. The service list wires in the file receipt query, the
 * list fetch handler and the download handler, and it registers no batch or detail sequence ID
 * creators. The property config it returns is a new BankBusinessConfig, whose version ID matches
 * the one set here.
 */
package kd.ebg.receipt.banks.jjccb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.receipt.banks.jjccb.cmp.service.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.jjccb.cmp.service.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class JJCCBMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        // Bank messages travel over TCP and are encoded in GBK.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("九江银行", "", "", new Object[0]));
        // BankBusinessConfig, CommConfig, FileParser and the download backup path all use this
        // same ID string.
        setBankVersionID("JJCCB_CMP");
        setBankShortName("JJCCB");
        setBankVersionName(ResManager.loadKDString("九江银行推广版", "", "", new Object[0]));
        setDescription(ResManager.loadKDString("九江银行", "", "", new Object[0]));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("九江银行", "", "", new Object[0])));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The fetch handler matches PROCESSING tasks and the download handler matches DOWNLOADING
        // tasks, so each task stage selects one of them.
        return Lists.newArrayList(FileReceiptImpl.class, BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version registers no batch or detail sequence ID creators, so both lists are empty.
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
