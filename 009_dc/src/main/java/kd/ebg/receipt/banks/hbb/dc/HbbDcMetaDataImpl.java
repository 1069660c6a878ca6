/*
 * Registers this bank version with the framework. It sets the base exchange settings: the HTTP
 * protocol, a timeout and the charset. It also sets the bank's names, version and keywords, and
 * declares one extra login field for the password. It lists the three service classes used for
 * receipts: file receipt query, download and fetch list. No sequence-id creators are declared, and
 * the property configuration comes from BankBusinessConfig.
 */
package kd.ebg.receipt.banks.hbb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

/*
 * Function: 元数据定义
 */
public class HbbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {//基本配置
        // Exchange protocol, timeout and charset are set here, before metadata, as the base
        // configuration of the connection.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet(HbbDcContants.ENCODING);
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("河北银行", "HbbDcMetaDataImpl_0", "ebg-receipt-banks-hbb-dc", new Object[0]));//银行名称
        setBankVersionID(HbbDcContants.VERSION_ID);//银行版本号
        setBankShortName("HBB");//银行缩写
        setBankVersionName(HbbDcContants.VERSION_NAME);//银行版本名称
        setDescription(ResManager.loadKDString("河北银行", "HbbDcMetaDataImpl_0", "ebg-receipt-banks-hbb-dc", new Object[0]));//银行描述
        // One keyword, the bank's localized name, is used for search.
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("河北银行", "HbbDcMetaDataImpl_0", "ebg-receipt-banks-hbb-dc", new Object[0])));//关键词
    }

    /**
     * One extra login item, keyed userPassword, with an empty default value.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        //河北银行直连系统的密码，随请求地址发送
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("userPassword", ResManager.loadKDString("河北银行直连系统的用户密码", "HbbDcMetaDataImpl_1", "ebg-receipt-banks-hbb-dc", new Object[0]), "", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These three classes make up the whole service set of this version; a service not listed
        // is not offered for it.
        return Lists.newArrayList(FileReceiptImpl.class, BankReceiptDownloadImpl.class, BankReceiptFetchListImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Both sequence-id lists are empty, so this version uses no batch or detail sequence
        // creators.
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
