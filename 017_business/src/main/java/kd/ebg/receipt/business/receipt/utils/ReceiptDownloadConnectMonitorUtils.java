/*
 * Tests whether a receipt-download endpoint stored as a connect-monitor record can be reached,
 * either a bank front proxy or an SFTP server, and writes the result back to the matching monitor
 * row. testConnect loads a record by id and branches on its push way. Front-proxy records go
 * through testFrontConnect, which first matches the ip and port to receipt config rows of an
 * enabled bank login via getIntersectionByList and then runs a FrontConnectTest through the
 * thread's EBContext. SFTP records go through testSftpConnect, which opens and closes a JSch
 * session. isMeetConditionDelete guards deletion by throwing while the endpoint is still
 * referenced by configuration.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.constant.monitor.ConnectMonitorStatusEnum;
import kd.ebg.receipt.common.constant.monitor.ReceiptPushWayEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.monitor.ReceiptConnectMonitorRepository;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptDownloadConnectMonitorUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadConnectMonitorUtils.class);

    /**
     * Repositories are fetched from the Spring context or the singleton on every call rather than
     * kept in fields; these getters are public and non-final, so a subclass can replace them.
     */
    public ReceiptConnectMonitorRepository getReceiptConnectMonitorRepository() {
        return SpringContextUtil.getBean(ReceiptConnectMonitorRepository.class);
    }

    public EBConfigRepository getEbConfigRepository() {
        return SpringContextUtil.getBean(EBConfigRepository.class);
    }

    public BankLoginRepository getBankLoginRepository() {
        return BankLoginRepository.getInstance();
    }

    /**
     * Passes isDelete as true, so a record whose ip and port match no config is deleted instead of
     * reported.
     */
    public void testFrontConnect(String ip, String port, Long id) {
        testFrontConnect(ip, port, id, true);
    }

    /**
     * When id is non-null, the ip and port must appear as receipt config values on rows that share
     * a bank version and bank login with an enabled login, and that login and version are then
     * placed into EBContext. If no such pair is found, no probe runs: the record is deleted when
     * isDelete is true, or a ReceiptException saying the ip and port are not referenced by any
     * front-proxy config is thrown. When id is null the matching step is skipped and the probe
     * runs at once.
     */
    public void testFrontConnect(String ip, String port, Long id, boolean isDelete) {
        String customNo = RequestContext.get().getTenantId();
        if (id != null) {
            List<EBConfig> frontProxyIpConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_ip", ip);
            List<EBConfig> frontProxyPortConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_port", port);
            if (!frontProxyIpConfigList.isEmpty() && !frontProxyPortConfigList.isEmpty()) {
                JSONObject jsonObject = this.getIntersectionByList(frontProxyIpConfigList, frontProxyPortConfigList);
                if (jsonObject == null) {
                    if (id != null) {
                        if (isDelete) {
                            this.getReceiptConnectMonitorRepository().deleteById(id);
                        } else {
                            throw new ReceiptException(ResManager.loadKDString("该条记录所对应的ip和端口未被回单前置机配置引用。", "ReceiptDownloadConnectMonitorUtils_0", "ebg-receipt-business", new Object[0]));
                        }
                    }

                    // Returning here keeps a record that has just been deleted, or has been
                    // rejected, from being probed.
                    return;
                }

                String bankLoginId = jsonObject.getString("bankLogin");
                String bankVersionId = jsonObject.getString("bankVersion");
                EBContext.getContext().setBankLoginID(bankLoginId);
                EBContext.getContext().setBankVersionID(bankVersionId);
            } else {
                if (id != null) {
                    if (isDelete) {
                        this.getReceiptConnectMonitorRepository().deleteById(id);
                    } else {
                        throw new ReceiptException(ResManager.loadKDString("该条记录所对应的ip和端口未被回单前置机配置引用。", "ReceiptDownloadConnectMonitorUtils_0", "ebg-receipt-business", new Object[0]));
                    }
                }

                return;
            }
        }

        // The tenant becomes the customer id before initParameter runs. The ip and port reach the
        // probe as running params, while the request itself carries only empty name and
        // frontProxyPath entries.
        EBContext.getContext().setCustomID(customNo);
        EBContext.initParameter();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", "");
        paramsMap.put("frontProxyPath", "");
        BankReceiptRequest request = BankReceiptRequest.builder().paramsMap(paramsMap).build();
        Map<String, String> runningParam = Maps.newHashMapWithExpectedSize(2);
        runningParam.put("front_proxy_ip", ip);
        runningParam.put("front_proxy_port", port);
        EBContext.getContext().setRunningParams(runningParam);
        // Any exception thrown by FrontConnectTest counts as a failure. Either way the BANK_LOGIN
        // monitor row for this ip and port is updated, and a failure is then rethrown wrapped in
        // ReceiptException.
        IBankReceipt iBankReceipt = new FrontConnectTest();

        try {
            iBankReceipt.doBiz(request);
            this.updateConnectMonitorTime(ReceiptPushWayEnum.BANK_LOGIN.getCode(), ip, port, ConnectMonitorStatusEnum.SUCCESS.getCode(), (Exception)null);
        } catch (Exception e) {
            this.updateConnectMonitorTime(ReceiptPushWayEnum.BANK_LOGIN.getCode(), ip, port, ConnectMonitorStatusEnum.FAIL.getCode(), e);
            throw new ReceiptException(e);
        }
    }

    /**
     * Looks the row up by push way, ip and port, all as strings; when no row matches, nothing is
     * written. A failure stores the exception as formatted by ReceiptExceptionUtil.formatException
     * with the argument 400, while a success clears the message to an empty string; both stamp the
     * current time.
     */
    public void updateConnectMonitorTime(String way, String ip, String port, String monitorStatus, Exception e) {
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = this.getReceiptConnectMonitorRepository().findInfoByWayAndIpAndPort(way, ip, port);
        if (receiptConnectMonitorInfo != null) {
            receiptConnectMonitorInfo.setMonitor_status(monitorStatus);
            if (e != null) {
                receiptConnectMonitorInfo.setError_msg(ReceiptExceptionUtil.formatException(e, 400));
            } else {
                receiptConnectMonitorInfo.setError_msg("");
            }

            receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
            this.getReceiptConnectMonitorRepository().update(receiptConnectMonitorInfo);
        }

    }

    /**
     * The channel is opened only to prove the login works, then the session and the channel are
     * disconnected. The port is turned into a string, so 22 becomes "22", to match the string port
     * on the monitor row.
     */
    public void testSftpConnect(String ip, int port, String username, String cipher, String ftpCertPath) throws Exception {
        try {
            ChannelSftp channelSftp = this.connect(ip, port, username, cipher, ftpCertPath);
            channelSftp.getSession().disconnect();
            channelSftp.disconnect();
            this.updateConnectMonitorTime(ReceiptPushWayEnum.SFTP.getCode(), ip, port + "", ConnectMonitorStatusEnum.SUCCESS.getCode(), (Exception)null);
        } catch (Exception e) {
            this.updateConnectMonitorTime(ReceiptPushWayEnum.SFTP.getCode(), ip, port + "", ConnectMonitorStatusEnum.FAIL.getCode(), e);
            throw new ReceiptException(e);
        }

    }

    /**
     * Returns a connected sftp channel; the caller owns it and must disconnect both it and its
     * session. A key file is added only when ftpCertPath is non-empty and a password is set only
     * when ftpPassword is non-empty, so a key, a password or both may be offered. Errors are
     * logged and rethrown unchanged.
     */
    public ChannelSftp connect(String host, int port, String username, String ftpPassword, String ftpCertPath) throws Exception {
        logger.info("SFTP连接信息：" + host + ";" + port + ";" + username);
        ChannelSftp sftp = null;

        try {
            JSch jsch = new JSch();
            logger.info("准备建立FTP连接。");
            if (!EBGStringUtils.isEmpty(ftpCertPath)) {
                jsch.addIdentity(ftpCertPath);
            }

            Session session = jsch.getSession(username, host, port);
            // Both the session socket timeout and the channel connect wait use 5000 milliseconds.
            session.setTimeout(5000);
            Properties config = new Properties();
            // With StrictHostKeyChecking set to no, an unknown host key does not stop
            // session.connect.
            config.setProperty("StrictHostKeyChecking", "no");
            session.setConfig(config);
            if (!EBGStringUtils.isEmpty(ftpPassword)) {
                session.setPassword(ftpPassword);
            }

            session.connect();
            Channel channel = session.openChannel("sftp");
            channel.connect(5000);
            sftp = (ChannelSftp)channel;
            logger.info("Connected to " + host + ".");
            return sftp;
        } catch (Exception e) {
            logger.error("建立FTP连接出错。", e);
            throw e;
        }
    }

    /**
     * Passes isNeedDelete as true.
     */
    public void testConnect(Long id) {
        this.testConnect(id, true);
    }

    /**
     * The port stored on the record is parsed with Integer.parseInt, so a non-numeric port throws
     * NumberFormatException before either branch runs. The two push-way checks below are separate
     * ifs, but a record holds a single way, so at most one of them runs.
     */
    public void testConnect(Long id, boolean isNeedDelete) {
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = this.getReceiptConnectMonitorRepository().findById(id);
        receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
        receiptConnectMonitorInfo.setMonitor_status(ConnectMonitorStatusEnum.SUCCESS.getCode());
        receiptConnectMonitorInfo.setError_msg("");
        String pushWay = receiptConnectMonitorInfo.getReceipt_way();
        String ip = receiptConnectMonitorInfo.getIp();
        int port = Integer.parseInt(receiptConnectMonitorInfo.getPort());
        String errorMsg;
        if (Objects.equals(pushWay, ReceiptPushWayEnum.BANK_LOGIN.getCode())) {
            try {
                // A fresh EBContext holding only the tenant as customer id replaces the thread's
                // context; testFrontConnect then adds the bank login, version and running params
                // to it.
                EBContext ebContext = EBContext.builder()
                        .customID(RequestContext.get().getTenantId())
                        .build();
                EBContext.setContext(ebContext);
                this.testFrontConnect(ip, receiptConnectMonitorInfo.getPort(), id, isNeedDelete);

            } catch (Throwable e) {
                errorMsg = e.getMessage();
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("测试连接失败，前置机代理连接失败，请检查IP端口是否填写正确或者网络连接是否通畅，失败原因：%s", "ReceiptDownloadConnectMonitorUtils_1", "ebg-receipt-business", new Object[0]), errorMsg), e);
            }
        }

        if (Objects.equals(pushWay, ReceiptPushWayEnum.SFTP.getCode())) {
            String username = receiptConnectMonitorInfo.getUser();
            String cipher = receiptConnectMonitorInfo.getCipher();
            String ftpCertPath = receiptConnectMonitorInfo.getPrivate_cert_path();
            // When isNeedDelete is true and isMeetConditionDelete returns normally, the record is
            // deleted and the SFTP test is skipped. If that check throws because the endpoint is
            // still in use, the catch ignores it, and the connection test below runs instead.
            try {
                // 判断修改的记录是否与其他的有关联，有关联的话不能删除，没关联的话 才让删除
                if (isNeedDelete) {
                    this.isMeetConditionDelete(id);
                    this.getReceiptConnectMonitorRepository().deleteById(id);
                    return;
                }
            }catch (Exception ex){

            }
            // By the time this catch runs, testSftpConnect has already marked the monitor row
            // FAIL; here the error is only rewrapped with a message that embeds its cause.
            try {
                this.testSftpConnect(ip, port, username, cipher, ftpCertPath);
            } catch (Throwable e) {
                errorMsg = e.getMessage();
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("测试连接失败，sftp连接失败，请检查IP、端口、用户名和密码是否填写正确或者网络连接是否通畅，失败原因：%s", "ReceiptDownloadConnectMonitorUtils_2", "ebg-receipt-business", new Object[0]), errorMsg), e);
            }
        }

    }

    /**
     * Returns normally when the record may be deleted and throws a ReceiptException naming the
     * bank login when its ip and port are still in use. For SFTP, a user name absent from
     * ftp_user_name config means the record is free. Otherwise usedCount counts user rows whose
     * bank login also has both an ip row and a port row. For example, user rows for logins A and
     * B, an ip row for A only and a port row for B only give 0, so deletion is allowed even though
     * each value appears somewhere.
     */
    public void isMeetConditionDelete(Long id) {
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = this.getReceiptConnectMonitorRepository().findById(id);
        receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
        receiptConnectMonitorInfo.setMonitor_status(ConnectMonitorStatusEnum.SUCCESS.getCode());
        receiptConnectMonitorInfo.setError_msg("");
        String ip = receiptConnectMonitorInfo.getIp();
        String port = receiptConnectMonitorInfo.getPort();
        String customNo = RequestContext.get().getTenantId();
        List<EBConfig> frontProxyIpConfigList = new ArrayList<>(16);
        List<EBConfig> frontProxyPortConfigList = new ArrayList<>(16);
        if (Objects.equals(receiptConnectMonitorInfo.getReceipt_way(), ReceiptPushWayEnum.SFTP.getCode())) {
            frontProxyIpConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "bank_ftp_ip", ip);
            frontProxyPortConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "bank_ftp_port", port);
            List<EBConfig> userList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "ftp_user_name", receiptConnectMonitorInfo.getUser());
            if (userList.size() == 0) {
                return;
            }

            if (frontProxyIpConfigList.size() > 0 && frontProxyPortConfigList.size() > 0) {
                // Rows are keyed by bank login id. A duplicate id keeps only the last row, which
                // does not matter because only the presence of a key is tested.
                Map<String, EBConfig> frontProxyIpConfigMap = Maps.newHashMapWithExpectedSize(16);
                frontProxyIpConfigList.forEach((o) -> {
                    frontProxyIpConfigMap.put(o.getBankLoginID(), o);
                });
                Map<String, EBConfig> frontProxyPortConfigMap = Maps.newHashMapWithExpectedSize(16);
                frontProxyPortConfigList.forEach((o) -> {
                    frontProxyPortConfigMap.put(o.getBankLoginID(), o);
                });
                int usedCount = 0;
                Iterator<EBConfig> userIterator = userList.iterator();

                while(userIterator.hasNext()) {
                    EBConfig e = userIterator.next();
                    String bankLoginId = e.getBankLoginID();
                    if (frontProxyIpConfigMap.containsKey(bankLoginId) && frontProxyPortConfigMap.containsKey(bankLoginId)) {
                        ++usedCount;
                    }
                }

                // If the ip or port list is empty, the counting block is skipped; control falls
                // through to the final check, which sees an empty list and returns.
                if (usedCount == 0) {
                    return;
                }
            }
        }

        // For BANK_LOGIN records the front-proxy keys are searched. For a push way that is neither
        // SFTP nor BANK_LOGIN, both lists stay empty and the method returns without throwing.
        if (Objects.equals(receiptConnectMonitorInfo.getReceipt_way(), ReceiptPushWayEnum.BANK_LOGIN.getCode())) {
            frontProxyIpConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_ip", ip);
            frontProxyPortConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_port", port);
        }

        // This final test needs ip and port rows that share both version and login with an enabled
        // login. The SFTP count above ignores version, so an SFTP record that passes the count can
        // still be cleared here.
        if (!frontProxyIpConfigList.isEmpty() && !frontProxyPortConfigList.isEmpty()) {
            JSONObject jsonObject = this.getIntersectionByList(frontProxyIpConfigList, frontProxyPortConfigList);
            if (jsonObject != null) {
                StringBuilder errorMsg = new StringBuilder();
                String bankLoginId = jsonObject.getString("bankLogin");
                errorMsg.append("ip：").append(ip).append(ResManager.loadKDString("端口：", "ReceiptDownloadConnectMonitorUtils_3", "ebg-receipt-business", new Object[0])).append(port).append(ResManager.loadKDString("，已经被", "ReceiptDownloadConnectMonitorUtils_4", "ebg-receipt-business", new Object[0])).append(ResManager.loadKDString("前置机[", "ReceiptDownloadConnectMonitorUtils_5", "ebg-receipt-business", new Object[0])).append(bankLoginId).append(ResManager.loadKDString("]引用，无法删除", "ReceiptDownloadConnectMonitorUtils_6", "ebg-receipt-business", new Object[0]));
                throw new ReceiptException(errorMsg.toString());
            }
        }

    }

    /**
     * Scans every port row for each ip row and returns the first pair, in ip-list order, whose
     * bank version and bank login both match through Objects.equals, so two nulls count as equal,
     * and whose login is enabled for the current tenant. The result holds the bankVersion and
     * bankLogin keys, or is null when no pair qualifies. A single BankLoginKey is reused, and only
     * its login id changes between lookups.
     */
    public JSONObject getIntersectionByList(List<EBConfig> frontProxyIpConfigList, List<EBConfig> frontProxyPortConfigList) {
        BankLoginKey key = new BankLoginKey();
        key.setCustomId(RequestContext.get().getTenantId());
        Iterator<EBConfig> ipConfigIterator = frontProxyIpConfigList.iterator();

        while(ipConfigIterator.hasNext()) {
            EBConfig config = ipConfigIterator.next();
            String bankVersion = config.getBankVersionID();
            String bankLogin = config.getBankLoginID();
            Iterator<EBConfig> portConfigIterator = frontProxyPortConfigList.iterator();

            while(portConfigIterator.hasNext()) {
                EBConfig portConfig = portConfigIterator.next();
                if (Objects.equals(bankVersion, portConfig.getBankVersionID()) && Objects.equals(bankLogin, portConfig.getBankLoginID())) {
                    key.setBankLoginId(bankLogin);
                    if (this.getBankLoginRepository().findEnableBankLogin(key) != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bankVersion", bankVersion);
                        jsonObject.put("bankLogin", bankLogin);
                        return jsonObject;
                    }
                }
            }
        }

        return null;
    }
}
