package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.time.LocalDate;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The receiptDownload service: one named stage of the pipeline at a time, by hand. */
class StageServiceTest extends HostTest {

    private static void stage(String type) {
        host("service", "receiptDownload", write("stage-" + type + ".json", "{\"header\":{\"accNo\":\"6001001\",\"bizType\":\"receipt\","
                + "\"customId\":\"" + TENANT + "\"},\"body\":{},\"extData\":\"" + type + "\"}").toString());
    }

    @Test
    void eachStageMovesTheTasksOfThePeriodOneStep() {
        assumeDownloadsRun();
        receipt("6001001", YESTERDAY, "BCS001.pdf");
        JSONObject data = bank("BCS_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bcs")},
                {"exchangeProtocol", "TCP"}, {"charset", "GBK"}, {"timeout", "30"}}, frontProxy()), "6001001");
        data.put("aqap_object_properties", array(receiptSetting("create_task_period", 2)));
        load(data);

        stage("create");
        List<JSONObject> tasks = rows("receipt_download_task");
        assertEquals(2, tasks.size());
        tasks.forEach(t -> assertEquals(1, t.getIntValue("status")));

        stage("download");
        for (JSONObject task : rows("receipt_download_task")) {
            if (task.getString("trans_date").startsWith(YESTERDAY_ISO)) {
                assertEquals(5, task.getIntValue("status"));
            } else {
                // the day before has no receipts at the bank: its task is not downloaded
                assertEquals(LocalDate.now().minusDays(2).toString(), task.getString("trans_date").substring(0, 10));
                assertNotEquals(5, task.getIntValue("status"));
            }
        }
        assertEquals(1, rows("receipt_detail").size());
    }
}
