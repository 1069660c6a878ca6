/*
 * Scheduled job that checks whether the previous calendar month's receipt download tasks contain
 * defects and, if they do, sends users one alert naming that month. preJob resolves Spring beans
 * and installs an EBContext for the tenant. subProcess first checks the configured day and time
 * window, then runs the defect query. afterJob clears the context. In a test environment both the
 * schedule check and the defect result are bypassed, so the alert is sent whenever subProcess
 * completes.
 */
package kd.ebg.receipt.business.receipt.impl.handler.monitor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.utils.MessageToUserUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.monitor.ReceiptConnectMonitorService;
import kd.ebg.receipt.common.model.repository.monitor.AlertMessageRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 电子回单下载存在缺失
 */
public class ReceiptDefectMonitorHandler extends ScheduleHanlder {
    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDefectMonitorHandler.class);
    private ReceiptConnectMonitorService receiptConnectMonitorService;
    private AlertMessageRepository alertMessageRepository;

    public ReceiptDefectMonitorHandler(String name) {
        super(name);
    }

    @Override
    public boolean preJob() {
        this.receiptConnectMonitorService = SpringContextUtil.getBean(ReceiptConnectMonitorService.class);
        this.alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
        String customId = RequestContext.get().getTenantId();
        // Each run tags its logs with new business and request sequence ids under the tenant id.
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    @Override
    public void subProcess() {
        String customId = RequestContext.get().getTenantId();
        ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        logger.info("回单缺失监控-任务处理开始-{}", customId);
        // 判断是否在调度指定的时间内
        if (!isMeetSeedTime(receiptSystemProperties) && !FileCommonUtils.isTestEnv()) {
            return;
        }
        // In a test environment the query still runs, but its result is ignored and the alert is
        // sent anyway.
        if (!isExistReceiptDefect() && !FileCommonUtils.isTestEnv()) {
            // 不存在数据缺失，不发送提醒
        } else {
            // Year and month are taken from one month before today, matching the period that
            // isExistReceiptDefect queries. For example, a run in January reports December of the
            // year before.
            String year = LocalDateUtil.formatDate(LocalDate.now().minusMonths(1), "yyyy");
            String monthEndDay = LocalDateUtil.formatDate(LocalDate.now().minusMonths(1), "MM");
            String msg = String.format(ResManager.loadKDString("%1$s年%2$s月回单下载存在缺失，请及时登录苍穹系统-电子回单-回单缺失报表中查看详情并处理", "ReceiptDefectMonitorHandler_1", "ebg-receipt-business", new Object[0]), year, monthEndDay);
            MessageToUserUtil messageToUserUtil = new MessageToUserUtil();
            // The alert goes out with message type "4".
            messageToUserUtil.sendAlertMsgToUser(receiptSystemProperties, msg, "4");
        }
        logger.info("回单缺失监控-任务处理完成-{}", customId);
    }

    /**
     * Returns true when at least one defect group is found for the previous calendar month. Any
     * exception during the query is swallowed, leaves dataCount at 0 and reads as no defect.
     */
    private boolean isExistReceiptDefect() {
        String year = LocalDateUtil.formatDate(LocalDate.now().minusMonths(1), "yyyy");
        String monthEndDay = LocalDateUtil.formatDate(LocalDate.now().minusMonths(1), "MM");
        // The range runs from the 1st to the last day of that month, each parsed at midnight. For
        // February of a leap year, endDayStr is "29".
        Date startDate = DateUtil.string2Date(year + monthEndDay + "01", "yyyyMMdd");
        String endDayStr = getDaysByYearMonth(year, monthEndDay) + "";
        Date endDate = DateUtil.string2Date(year + monthEndDay + endDayStr, "yyyyMMdd");
        // Matches tasks with status '11' and a non-blank defect type that are joined to a bank
        // account by FACC_NO. Rows are grouped per bank version, login and account, with the
        // largest defect counts first.
        StringBuilder sql = new StringBuilder("select count(1) as defectCount," +
                "t.FBANK_VERSION,t.FACC_NO as accNo,t.FBANK_LOGIN  " +
                "from t_receipt_download_task as t,t_aqap_bank_acnt as b " +
                "where t.FSTATUS='11' " +
                "and t.fdefect_type!=' ' " +
                "and t.FACC_NO=b.FID AND t.ftrans_date >= ? AND t.ftrans_date <= ? ");
        // The two values bind to the ? placeholders in order: start date first, then end date.
        List<Object> pramsList = new ArrayList<Object>(16);
        pramsList.add(0, startDate);
        pramsList.add(1, endDate);
        sql.append("group by t.FBANK_VERSION,t.FBANK_LOGIN,t.FACC_NO  order by defectCount desc;");
        Object[] params = pramsList.toArray();
        int dataCount = 0;

        IDataEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("receipt_download_task");
        // At most five groups are read. The caller only needs to know whether any exist, so the
        // row count serves as a yes/no flag.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName() + ".query", new DBRoute(dataEntityType.getDBRouteKey()), sql.toString(), params).limit(0, 5)) {
            int countIndex = 0;
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                if (row != null) {
                    countIndex++;
                }
            }
            dataCount = countIndex;
        } catch (Exception e) {
        }
        return dataCount == 0 ? false : true;
    }

    /**
     * Checks the day of the month first, then the same clock window as the connection monitor:
     * from 35 to 30 minutes before the configured time, read as seconds since midnight. A nonzero
     * configured day must equal today's day, so for example 31 never matches in a 30-day month. A
     * test environment skips both day checks, but the window result is still returned.
     */
    public boolean isMeetSeedTime(ReceiptSystemProperties receiptSystemProperties) {
        int defect_monitor_day = receiptSystemProperties.getDefect_monitor_day();
        String nowDay = LocalDateUtil.formatDate(LocalDate.now(), "dd");
        int nowDayInt = Integer.parseInt(nowDay);
        if (defect_monitor_day != 0 && defect_monitor_day != nowDayInt && !FileCommonUtils.isTestEnv()) {
            return false;
        }
        // 0 表示每月最后一天
        if (defect_monitor_day==0) {
            String year = LocalDateUtil.formatDate(LocalDate.now(), "yyyy");
            String monthEndDay = LocalDateUtil.formatDate(LocalDate.now(), "MM");
            int lastDay = getDaysByYearMonth(year, monthEndDay);
            if(nowDayInt!=lastDay && !FileCommonUtils.isTestEnv()){
                return false;
            }
        }
        // If the configured Integer is null, unboxing throws NullPointerException.
        Integer monitorTimeStr = receiptSystemProperties.getDefect_monitor_time();
        String time = DateUtil.formatDate(new Date(), "yyyyMMddHHmm");
        int hour = Integer.parseInt(time.substring(8, 10));
        int min = Integer.parseInt(time.substring(10, 12));
        int nowSec = hour * 60 * 60 + min * 60;
        // 判断窗口：配置时间前35分钟开始，持续5分钟
        monitorTimeStr = monitorTimeStr - (600 * 3 + 300);
        // Example: a configured 79200 (22:00) gives a window from 77100 (21:25) to 77400 (21:30),
        // inclusive at both ends.
        int end = monitorTimeStr + 300;

        if (monitorTimeStr <= nowSec && nowSec <= end) {
            return true;
        } else {
            return false;
        }
    }

    //获取月份天数
    public static int getDaysByYearMonth(String year, String month) {
        // Returns the number of days in the given month. Year and month must be numeric strings,
        // or parseInt throws NumberFormatException.
        final Calendar calendar = Calendar.getInstance();
        // 年
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        // 月
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        // 日
        calendar.set(Calendar.DATE, 1);
        // Calendar months are zero-based, which is why one is subtracted from the month above.
        // Rolling back from the 1st wraps to the last day of the same month without changing the
        // month or year.
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    @Override
    public boolean afterJob() {
        // Clears the context set in preJob so it does not carry over past this run.
        EBContext.destroy();
        return true;
    }

}
