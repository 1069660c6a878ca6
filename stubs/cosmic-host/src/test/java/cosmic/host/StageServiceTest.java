package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Service B8 (receiptDownload): one named stage of the pipeline at a time, by hand. */
class StageServiceTest extends HostTest {

    private static void stage(String type) {
        host("service", "receiptDownload", write("stage-" + type + ".json", "{\"header\":{\"accNo\":\"6001001\",\"bizType\":\"receipt\","
                + "\"customId\":\"" + TENANT + "\"},\"body\":{},\"extData\":\"" + type + "\"}").toString());
    }

    @Test
    void eachStageMovesTheTaskOneStep() {
        receipt("6001001", YESTERDAY, "BCS001.pdf");
        load(bank("BCS_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bcs")}, {"exchangeProtocol", "TCP"},
                {"charset", "GBK"}, {"timeout", "30"}}, frontProxy()), "6001001"));

        stage("create");
        List<JSONObject> tasks = rows("receipt_download_task");
        assertEquals(1, tasks.size());
        assertEquals(1, tasks.get(0).getIntValue("status"));

        stage("download");
        assertEquals(5, rows("receipt_download_task").get(0).getIntValue("status"));
        assertEquals(1, rows("receipt_detail").size());
    }
}
