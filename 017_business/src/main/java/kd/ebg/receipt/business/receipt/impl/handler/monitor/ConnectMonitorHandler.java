/*
 * Scheduled job that tries to connect to every configured receipt download endpoint and sends
 * users an alert for each one that fails. preJob looks up the monitor service from the Spring
 * context and installs an EBContext for the current tenant. subProcess uses that service, so
 * preJob must run first. subProcess does its work only inside a five-minute window set by the
 * configured monitor time, or in a test environment. afterJob then clears the EBContext.
 */
package kd.ebg.receipt.business.receipt.impl.handler.monitor;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.utils.MessageToUserUtil;
import kd.ebg.receipt.business.receipt.utils.ReceiptDownloadConnectMonitorUtils;
import kd.ebg.receipt.common.constant.monitor.ReceiptPushWayEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.monitor.ReceiptConnectMonitorService;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.repository.monitor.AlertMessageRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 回单下载连接借口监测处理
 */
public class ConnectMonitorHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(ConnectMonitorHandler.class);
    private ReceiptConnectMonitorService receiptConnectMonitorService;
    private AlertMessageRepository alertMessageRepository;

    public ConnectMonitorHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        // subProcess reads this field and throws NullPointerException if preJob has not run first.
        receiptConnectMonitorService = SpringContextUtil.getBean(ReceiptConnectMonitorService.class);
        alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
        String customId = RequestContext.get().getTenantId();
        // Each run tags its logs with new business and request sequence ids under the tenant id.
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    @Override
    public void subProcess() {
        String customId = RequestContext.get().getTenantId();
        ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        ReceiptDownloadConnectMonitorUtils receiptDownloadConnectMonitorUtils = new ReceiptDownloadConnectMonitorUtils();
        logger.info("回单下载连接监控-任务处理开始-{}", customId);
        // Outside the window the run returns before reading any monitor entries. A test
        // environment skips this gate.
        if (!isMeetSeedTime(receiptSystemProperties) && !FileCommonUtils.isTestEnv()) {
            return;
        }
        List<ReceiptConnectMonitorInfo> receiptConnectMonitorInfos = receiptConnectMonitorService.selectAll();
        // An empty list ends the run with only the start and finish log lines.
        for (ReceiptConnectMonitorInfo connectMonitorInfo : receiptConnectMonitorInfos) {
            Long id = connectMonitorInfo.getId();
            String ip = connectMonitorInfo.getIp();
            String port = connectMonitorInfo.getPort();
            try {
                // Any exception from the connection test counts as a failure of this entry only.
                // The loop goes on to the next entry, so one bad endpoint does not stop the
                // others.
                receiptDownloadConnectMonitorUtils.testConnect(id);
            } catch (Exception e) {
                logger.error("回单下载连接监控-测试连接异常-{}-ip:{}-port:{},异常原因：", customId, ip, port, e.getMessage());
                // The window is checked again for each failure. If slow connection tests carry the
                // run past the window's end, later failures are only logged and no alert is sent.
                if (!isMeetSeedTime(receiptSystemProperties) && !FileCommonUtils.isTestEnv()) {
                    continue;
                }
                String msg = packAlertMsg(ip, port, connectMonitorInfo.getReceipt_way());
                MessageToUserUtil messageToUserUtil = new MessageToUserUtil();
                // Each failing entry gets its own alert, sent with message type "3".
                messageToUserUtil.sendAlertMsgToUser(receiptSystemProperties, msg, "3");
            }
        }
        logger.info("回单下载连接监控-任务处理完成-{}", customId);
    }

    /**
     * Fills ip and port into a localized template chosen by whether the push way equals the SFTP
     * code or the bank-login code. A way that matches neither code yields an empty string.
     */
    public String packAlertMsg(String ip, String port, String way) {
        StringBuilder alertMsg = new StringBuilder();
        if (Objects.equals(way, ReceiptPushWayEnum.SFTP.getCode())) {
            String msg = String.format(ResManager.loadKDString("【电子回单】-【回单下载连接监控】远程SFTP服务%1$s:%2$s连接异常，请及时关注", "ConnectMonitorHandler_2", "ebg-receipt-business", new Object[0]), ip, port);
            alertMsg.append(msg);
        }
        if (Objects.equals(way, ReceiptPushWayEnum.BANK_LOGIN.getCode())) {
            String msg = String.format(ResManager.loadKDString("【电子回单】-【回单下载连接监控】前置机代理服务%1$s:%2$s连接异常，请及时关注", "ConnectMonitorHandler_3", "ebg-receipt-business", new Object[0]), ip, port);
            alertMsg.append(msg);
        }
        return alertMsg.toString();
    }

    /**
     * Reads the configured monitor time as seconds since midnight and compares it with the current
     * time, taken to the minute with seconds dropped. Both window ends are inclusive. If the
     * configured Integer is null, unboxing throws NullPointerException.
     */
    public boolean isMeetSeedTime(ReceiptSystemProperties receiptSystemProperties) {
        Integer monitorTimeStr = receiptSystemProperties.getConnect_monitor_time();
        String time = DateUtil.formatDate(new Date(), "yyyyMMddHHmm");
        int hour = Integer.parseInt(time.substring(8, 10));
        int min = Integer.parseInt(time.substring(10, 12));
        int nowSec = hour * 60 * 60 + min * 60;
        // 判断窗口：配置时间前35分钟开始，持续5分钟
        monitorTimeStr = monitorTimeStr - (600 * 3 + 300);
        // Example: a configured 36000 (10:00) gives a start of 36000-2100=33900 (09:25) and an end
        // of 34200 (09:30). At 09:27, nowSec is 34020, so the method returns true.
        int end = monitorTimeStr + 300;

        if (monitorTimeStr <= nowSec && nowSec <= end) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean afterJob() {
        // Clears the context set in preJob so it does not carry over past this run.
        EBContext.destroy();
        return true;
    }


}
