package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The connection monitor and the missing-receipt monitor, with their time windows set to now. */
class MonitorTest extends HostTest {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeAll
    static void data() {
        // the monitors' windows open 35 minutes before the configured second of the day
        int windowOpen = LocalTime.now().getHour() * 3600 + LocalTime.now().getMinute() * 60 + 2100;
        JSONObject data = bank("BCS_CMP", concat(new String[][]{{"charset", "GBK"}}, frontProxy(), sftp("/")), "6001001");
        data.put("aqap_object_properties", array(receiptSetting("connect_monitor_time", windowOpen),
                receiptSetting("defect_monitor_time", windowOpen), receiptSetting("defect_monitor_day", LocalDate.now().getDayOfMonth()),
                receiptSetting("receiptAlert", "mobile"), receiptSetting("receiptMobile", "13800000000")));
        load(data);
        System.setOut(new PrintStream(printed, true));
    }

    private static JSONObject monitor(String way, String port, String user, String password) {
        return row("receipt_way", way, "ip", "127.0.0.1", "port", port, "user", user, "password", password, "status", "A", "enable", "1");
    }

    @Test
    void connectionsAreCheckedAndAFailedOneIsAlerted() {
        JSONObject data = new JSONObject();
        data.put("receipt_connect_monitor", array(monitor("sftp", port("sftp"), "receipt", "receipt"), monitor("bank_login", port("proxy"), "", "")));
        load(data);
        host("job", "kd.ebg.receipt.business.receipt.schedule.monitor.ConnectMonitorScheduleJob");
        rows("receipt_connect_monitor").forEach(m -> assertEquals("SUCCESS", m.getString("monitor_status"), m.toJSONString()));

        fronts.get("proxy").stop();
        host("job", "kd.ebg.receipt.business.receipt.schedule.monitor.ConnectMonitorScheduleJob");
        JSONObject proxy = rows("receipt_connect_monitor").stream().filter(m -> "bank_login".equals(m.getString("receipt_way"))).findFirst().get();
        assertEquals("FAIL", proxy.getString("monitor_status"), proxy.toJSONString());
        List<JSONObject> alerts = rows("aqap_alert_message");
        assertTrue(alerts.stream().anyMatch(a -> "3".equals(a.getString("message_source")) && a.getString("message_content").contains("前置机代理服务")));
        assertTrue(new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("[sms] to 13800000000"));
    }

    @Test
    void lastMonthsFailedTasksRaiseTheMissingReceiptAlert() {
        // a failed task without a defect type is no missing receipt: no alert
        load(lastMonthsFailedTask(""));
        host("job", "kd.ebg.receipt.business.receipt.schedule.monitor.ReceiptDefectMonitorScheduleJob");
        assertTrue(rows("aqap_alert_message").stream().noneMatch(a -> "4".equals(a.getString("message_source"))));

        load(lastMonthsFailedTask("3"));
        host("job", "kd.ebg.receipt.business.receipt.schedule.monitor.ReceiptDefectMonitorScheduleJob");
        assertTrue(rows("aqap_alert_message").stream().anyMatch(a -> "4".equals(a.getString("message_source"))
                && a.getString("message_content").contains("回单下载存在缺失")));
    }

    private static JSONObject lastMonthsFailedTask(String defectType) {
        JSONObject data = new JSONObject();
        data.put("receipt_download_task", array(row("acc_no", ref("aqap_bank_acnt", "6001001"), "bank_version", ref("aqap_bank", "BCS_CMP"),
                "bank_login", ref("aqap_bank_login", "BCS_CMP-1"), "trans_date", LocalDate.now().minusMonths(1).withDayOfMonth(1).toString(),
                "status", 11, "defect_type", defectType, "custom_id", TENANT)));
        return data;
    }
}
