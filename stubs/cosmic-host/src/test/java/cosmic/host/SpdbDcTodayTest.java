package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Today's receipts job with SPDB_DC (014): DY47 lists today's receipts and WJ12 gives each PDF, signed and verified. */
class SpdbDcTodayTest extends HostTest {
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    @Test
    void todaysReceiptsAreListedDownloadedAndMatched() {
        receipt("6014003", TODAY, "T001_C_100.00.pdf");
        receipt("6014003", TODAY, "T002_D_25.50.pdf");
        JSONObject data = bank("SPDB_DC", new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("spdb")},
                {"signPort", port("spdbsign")}, {"masterId", "2000012345"}, {"exchangeProtocol", "http"},
                {"signProtocol", "http"}, {"timeout", "30"}, {"charset", "GBK"}, {"pushWay", "API"},
                {"biSignIp", "127.0.0.1"}, {"biSignPort", port("spdbsign")}, {"biSafeIP", "127.0.0.1"},
                {"biSafeFilePort", port("spdb")}, {"is_support_today_receipt", "true"}}, "6014003");
        JSONArray details = new JSONArray();
        String[] receiptNos = {"6014003-e-" + TODAY + "-100.00-e-T001", "6014003-e-" + TODAY + "-25.50-e-T002"};
        for (int i = 0; i < receiptNos.length; i++) {
            details.add(row("acc_no", "6014003", "bank_version_id", "SPDB_DC", "trans_date", LocalDate.now().toString(),
                    "enable", "1", "is_key_repeat", "0", "custom_id", TENANT, "receipt_no", receiptNos[i], "serial_no", String.valueOf(i + 1)));
        }
        data.put("aqap_bd_detailinfo", details);
        data.put("aqap_detail_sync_record", array(row("custom_id", TENANT, "acc_no", "6014003", "sync_date",
                LocalDate.now().toString(), "detail_count", 2)));
        load(data);

        List<JSONObject> tasks = runJobUntil("kd.ebg.receipt.business.receipt.schedule.TodayReceiptScheduleJob",
                "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        assertEquals(1, tasks.size(), tasks.toString());
        assertEquals(10, tasks.get(0).getIntValue("status"), tasks.toString());
        assertEquals("1", tasks.get(0).getString("todays_flag"));
        List<JSONObject> rows = rows("receipt_detail");
        assertMatchedAndUploaded(rows, 2, name -> name.startsWith("6014003_" + TODAY + "_T00"));
    }
}
