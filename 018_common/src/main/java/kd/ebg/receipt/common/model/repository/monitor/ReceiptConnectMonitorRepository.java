/*
 * Keeps connection-monitor records for receipt channels, either SFTP or a bank-login front proxy,
 * in "receipt_connect_monitor", translating between stored DynamicObjects and
 * ReceiptConnectMonitorInfo. toInfo and packDynamicObject are the one mapping pair: the password
 * is encrypted with AESUtil on write and decrypted on read.
 * insertMonitorRecordByBankVersionAndBankLogin builds a record from the bank login's FTP
 * configuration. Under a distributed lock it replaces any record with the same way, IP and port
 * (plus user for SFTP) by deleting the old record and then saving. It sets EBContext first,
 * because the lock key reads the custom ID back from it.
 */
package kd.ebg.receipt.common.model.repository.monitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lock.DistributedAccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.constant.monitor.ReceiptPushWayEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Component;

@Component
public class ReceiptConnectMonitorRepository {

    /**
     * Entity used by every query, save and delete in this class.
     */
    private static final String ENTITY = "receipt_connect_monitor";

    //查询字段
    private static final String SELECT_ALL_PROPERTIES = "id,status,creator,modifier,enable,createtime,modifytime,"
            + "receipt_way,ip,port,user,password,monitor_status,error_msg,private_cert_path,monitor_time";

    /**
     * Always inserts, because packDynamicObject receives null and creates a new object. The
     * returned info is rebuilt from the first object the save service hands back, so it reflects
     * what was stored, including its id.
     */
    public ReceiptConnectMonitorInfo save(ReceiptConnectMonitorInfo info) {
        DynamicObject dynamicObject = packDynamicObject(null, info);
        DynamicObject[] resultArray = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = toInfo(resultArray[0]);

        return receiptConnectMonitorInfo;
    }

    /**
     * Returns only rows whose status is "A", or an empty list when there are none.
     */
    public List<ReceiptConnectMonitorInfo> selectAll() {
        QFilter filter = QFilter.of("status=?", "A");
        DynamicObject[] resultArray = BusinessDataServiceHelper.load(ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        List<ReceiptConnectMonitorInfo> result = new ArrayList<ReceiptConnectMonitorInfo>(16);
        for (DynamicObject dy : resultArray) {
            ReceiptConnectMonitorInfo receiptConnectMonitorInfo = toInfo(dy);
            result.add(receiptConnectMonitorInfo);
        }
        return result;
    }


    /**
     * Loads the current row by id and overlays every mapped field from info before updating. If no
     * row has that id, packDynamicObject receives null and builds a new object with a creation
     * time instead.
     */
    public void update(ReceiptConnectMonitorInfo info) {
        DynamicObject dynamicObject = findOneById(info.getId());
        dynamicObject = packDynamicObject(dynamicObject, info);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * A null id is ignored, so no delete with an unbound filter is issued.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            DeleteServiceHelper.delete(ENTITY, filter.toArray());
        }

    }

    public void delete(ReceiptConnectMonitorInfo info) {
        // getId() is assigned to a primitive long, so info must carry an id.
        long id = info.getId();
        QFilter filter = QFilter.of("id=?", id);
        DeleteServiceHelper.delete(ENTITY, filter.toArray());
    }

    /**
     * Returns the raw stored object; findById treats a null result as "no row".
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.
                loadSingle(ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }


    public ReceiptConnectMonitorInfo findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            ReceiptConnectMonitorInfo receiptInfo = toInfo(dynamicObject);
            return receiptInfo;
        }
        return null;
    }


    /**
     * First match only, or null when none match. This variant has no user condition and serves
     * bank-login records, which store no user.
     */
    public ReceiptConnectMonitorInfo findInfoByWayAndIpAndPort(String way, String ip, String port) {
        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.
                load(ENTITY, SELECT_ALL_PROPERTIES,
                        new QFilter[]{new QFilter("receipt_way", QCP.equals, way)
                                , new QFilter("ip", QCP.equals, ip)
                                , new QFilter("port", QCP.equals, port),});

        if (dynamicObjectCollection != null && dynamicObjectCollection.length != 0) {

            DynamicObject dynamicObject = dynamicObjectCollection[0];
            ReceiptConnectMonitorInfo receiptInfo = toInfo(dynamicObject);
            return receiptInfo;
        }
        return null;
    }

    /**
     * Same as the lookup above, plus a user condition; it is used for SFTP records, where several
     * users may share one host and port.
     */
    public ReceiptConnectMonitorInfo findInfoByWayAndIpAndPortAndUserName(String way, String ip, String port, String userName) {
        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.
                load(ENTITY, SELECT_ALL_PROPERTIES,
                        new QFilter[]{new QFilter("receipt_way", QCP.equals, way)
                                , new QFilter("ip", QCP.equals, ip)
                                , new QFilter("port", QCP.equals, port),
                                new QFilter("user", QCP.equals, userName)});

        if (dynamicObjectCollection != null && dynamicObjectCollection.length != 0) {

            DynamicObject dynamicObject = dynamicObjectCollection[0];
            ReceiptConnectMonitorInfo receiptInfo = toInfo(dynamicObject);
            return receiptInfo;
        }
        return null;
    }

    /**
     * Date columns become LocalDateTime; monitor_time is set only when stored, so otherwise it
     * stays null on the info. A non-empty stored password is decrypted and exposed as the cipher;
     * an empty one leaves the cipher unset.
     */
    private ReceiptConnectMonitorInfo toInfo(DynamicObject dynamicObject) {
        ReceiptConnectMonitorInfo info = new ReceiptConnectMonitorInfo();
        info.setId(dynamicObject.getLong("id"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));

        Date monitorTime = dynamicObject.getDate("monitor_time");
        if (monitorTime != null) {
            info.setMonitor_time(LocalDateUtil.date2LocalDateTime(monitorTime));
        }

        String cipher = dynamicObject.getString("password");
        if (EBGStringUtils.isNotEmpty(cipher)) {
            cipher = AESUtil.unencryptedDesEncrypt(cipher, null);
            info.setCipher(cipher);
        }

        info.setStatus(dynamicObject.getString("status"));
        info.setReceipt_way(dynamicObject.getString("receipt_way"));
        info.setIp(dynamicObject.getString("ip"));
        info.setPort(dynamicObject.getString("port"));
        info.setUser(dynamicObject.getString("user"));

        info.setMonitor_status(dynamicObject.getString("monitor_status"));
        info.setError_msg(dynamicObject.getString("error_msg"));
        info.setPrivate_cert_path(dynamicObject.getString("private_cert_path"));


        return info;

    }

    /**
     * A null object means insert: a new object is created and stamped with a creation time.
     * Otherwise the id is copied from info. On every call the modify time is set to now, creator
     * and modifier are set to the current account, and enable is set to "1".
     */
    private DynamicObject packDynamicObject(DynamicObject dynamicObject, ReceiptConnectMonitorInfo info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("status", info.getStatus());
        dynamicObject.set("creator", RequestContext.get().getAccountId());
        dynamicObject.set("modifier", RequestContext.get().getAccountId());
        dynamicObject.set("enable", "1");
        dynamicObject.set("receipt_way", info.getReceipt_way());
        dynamicObject.set("ip", info.getIp());
        dynamicObject.set("port", info.getPort());
        dynamicObject.set("user", info.getUser());

        String cipher = info.getCipher();
        // An empty cipher leaves the stored password untouched on update and unset on insert;
        // otherwise the cipher is encrypted before storing.
        if (EBGStringUtils.isNotEmpty(cipher)) {
            cipher = AESUtil.encrypt(cipher);
            dynamicObject.set("password", cipher);
        }

        dynamicObject.set("monitor_status", info.getMonitor_status());
        dynamicObject.set("error_msg", info.getError_msg());
        dynamicObject.set("private_cert_path", info.getPrivate_cert_path());

        // The info's monitor time works only as a flag: when it is non-null, the stored value is
        // the current time, not the value carried in info.
        if (info.getMonitor_time() != null) {
            dynamicObject.set("monitor_time", new Date());
        }

        return dynamicObject;
    }

    /**
     * Builds a monitor record from the bank login's receipt configuration and stores it, replacing
     * any existing record for the same endpoint.
     */
    public void insertMonitorRecordByBankVersionAndBankLogin(String bankVersion, String bankLogin) {
        EBContext ebContext = EBContext.builder().bankVersionID(bankVersion).bankLoginID(bankLogin).customID(RequestContext.get().getTenantId()).build();
        EBContext.setContext(ebContext);
        //获得当前的bank-login对应的config配置文件
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,bankLogin);

        ReceiptConnectMonitorInfo info = new ReceiptConnectMonitorInfo();
        // The receipt achieve way decides which settings fill the record. "sftp" uses the FTP IP,
        // port, cert path, user and password; "bank_login" uses only the front proxy IP and port.
        // Any other way leaves IP and port empty. Ports are turned into text, so a port of 22
        // becomes "22".
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            info.setIp(bankFtpProperties.getBankFtpIP());
            info.setPort(bankFtpProperties.getBankFtpPort() + "");
            info.setPrivate_cert_path(bankFtpProperties.getCertPath());
            info.setUser(bankFtpProperties.getUserName());
            info.setCipher(bankFtpProperties.getPassword());
            info.setReceipt_way(ReceiptPushWayEnum.SFTP.getCode());
        }
        if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            info.setReceipt_way(ReceiptPushWayEnum.BANK_LOGIN.getCode());
            info.setIp(bankFtpProperties.getFrontProxyIP());
            info.setPort(bankFtpProperties.getFrontProxyPort() + "");
        }

        // Without both IP and port there is no endpoint to monitor, so nothing is written.
        if (StringUtils.isEmpty(info.getIp()) || StringUtils.isEmpty(info.getPort())) {
            return;
        }

        //更新或保存监控记录
        DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);
        // When there is no lock manager bean or no access object, nothing is saved.
        if (distributedReceiptAccessManager != null) {
            // The lock key is the custom ID, the bank version and the login with a "_monitor"
            // suffix, so concurrent calls for the same login take turns through the find, delete
            // and save steps.
            FEPAccess access = distributedReceiptAccessManager.getAccess(EBContext.getContext().getCustomID(), bankVersion, bankLogin + "_monitor");
            if (Objects.nonNull(access)) {
                try {
                    access.lock();
                    ReceiptConnectMonitorInfo dbMonitorRecord = null;
                    //查询监控记录
                    if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                        // SFTP matching includes the user, so two SFTP users on the same host and
                        // port keep separate records.
                        dbMonitorRecord = findInfoByWayAndIpAndPortAndUserName(info.getReceipt_way(), info.getIp(), info.getPort(),info.getUser());
                    }else {
                        dbMonitorRecord = findInfoByWayAndIpAndPort(info.getReceipt_way(), info.getIp(), info.getPort());
                    }

                    // Replacement is delete then insert, so each call gives the record a new id
                    // and creation time.
                    if (dbMonitorRecord != null) {
                        delete(dbMonitorRecord);
                    }
                    save(info);
                } catch (Exception e) {
                    // Any failure is rethrown as a service exception; the finally block releases
                    // the lock on every path after it was taken.
                    throw EBExceiptionUtil.serviceException(e);
                } finally {
                    access.release();
                }
            }
        }
        // Clears the context set at the start once the record has been handled.
        EBContext.destroy();
    }
}
