package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Today's receipts job with PAB_DC (013): today's details paged by 4013, each receipt named by ELC008 and stored by FILE03, then taken through the front proxy. */
class PabDcTodayTest extends HostTest {
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    @Test
    void todaysReceiptsAreListedStoredDownloadedAndMatched() {
        receipt("6013003", TODAY, "6013003_" + TODAY + "_T0001_C_TRF.pdf");
        receipt("6013003", TODAY, "6013003_" + TODAY + "_T0002_D_FEE.pdf");
        // an interest posting has no receipt to fetch: the code leaves it out
        receipt("6013003", TODAY, "6013003_" + TODAY + "_T0003_C_INT.pdf");
        JSONObject data = bank("PAB_DC", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("pab")},
                {"exchangeProtocol", "tcp"}, {"charset", "GBK"}, {"timeout", "30"}, {"EnterpriseCode", "00901079800000018000"},
                {"OperatorCode", "00001"}, {"is_support_today_receipt", "true"}}, frontProxy()), "6013003");
        details(data, "PAB_DC", "6013003", "6013003-e-" + TODAY + "-e-C-T0001", "6013003-e-" + TODAY + "-e-D-T0002");
        for (String entity : new String[]{"aqap_bd_detailinfo", "aqap_detail_sync_record"}) {
            data.getJSONArray(entity).forEach(r -> ((JSONObject) r).replaceAll((k, v) -> YESTERDAY_ISO.equals(v) ? LocalDate.now().toString() : v));
        }
        load(data);

        List<JSONObject> tasks = runJobUntil("kd.ebg.receipt.business.receipt.schedule.TodayReceiptScheduleJob", "receipt_download_task",
                t -> t.getIntValue("status") >= 10, 5);
        assertEquals(1, tasks.size());
        assertEquals(10, tasks.get(0).getIntValue("status"), tasks.get(0).toJSONString());
        assertEquals("1", tasks.get(0).getString("todays_flag"));
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 2, name -> true);
    }
}
