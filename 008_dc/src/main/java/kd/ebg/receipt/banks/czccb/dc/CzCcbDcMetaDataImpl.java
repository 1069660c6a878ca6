/*
 * Registers this bank version with the receipt framework. It sets the HTTP protocol, timeout and
 * GBK charset, then the bank name, short name, version ID and description. It declares the two
 * login settings, host and service port, that the fetch-list handler later reads. It names the
 * receipt handlers to run, together with the business property config. No batch or detail
 * sequence-ID creators are registered.
 */
package kd.ebg.receipt.banks.czccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/* 
 * Function: 元数据定义
 */
public class CzCcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {//基本配置
        setExchangeProtocol("HTTP");
        // Only the number 3 is set here; the framework interprets its unit.
        setTimeOut(3);
        // GBK comes from the shared constants, so any change there also changes the charset
        // declared here.
        setCharSet(CzccbDcConstants.ENCODING);
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("沧州银行", "CzCcbDcMetaDataImpl_0", "ebg-receipt-banks-czccb-dc", new Object[0]));//银行名称
        // The same version ID keys the handler config, the parser and the local receipt storage
        // path, so it must stay identical across them.
        setBankVersionID(CzccbDcConstants.VERSION_ID);//银行版本号
        setBankShortName("CZCCB");//银行缩写
        setBankVersionName(CzccbDcConstants.VERSION_NAME);//银行版本名称
        setDescription(ResManager.loadKDString("沧州银行", "CzCcbDcMetaDataImpl_0", "ebg-receipt-banks-czccb-dc", new Object[0]));//银行描述
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("沧州银行", "CzCcbDcMetaDataImpl_0", "ebg-receipt-banks-czccb-dc", new Object[0])));//关键词
    }

    /**
     * Each entry becomes a login setting that can be edited in the configuration centre. The
     * fetch-list handler builds BankLoginProperties from them and reads getIp and getPort.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        //设置登录的配置项
        return Lists.newArrayList(//配置中心可配置的bank_login_config表中的配置项
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("河北银行直连系统'的IP", "CzCcbDcMetaDataImpl_1", "ebg-receipt-banks-czccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("河北银行直连系统服务端口号", "CzCcbDcMetaDataImpl_2", "ebg-receipt-banks-czccb-dc", new Object[0]), "", false, false).set2IntegerPort()
        );
    }

    /**
     * The handlers are chosen by task status. BankReceiptFetchListImpl matches PROCESSING tasks
     * and BankReceiptDownloadImpl matches DOWNLOADING ones, so each task goes through one handler
     * per status.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class, BankReceiptDownloadImpl.class, BankReceiptFetchListImpl.class);
    }

    /**
     * An empty list means no batch sequence-ID creator is registered for this version.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }


    /**
     * Likewise, no detail sequence-ID creator is registered.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Each call returns a new BankBusinessConfig, whose item list is empty.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
