package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The upload job: receipts whose upload failed during the daily receipt job are uploaded by the upload job, here through the Cosmic OpenAPI. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UploadTest extends HostTest {

    @Test
    @Order(1)
    void failedUploadsAreSentAgainThroughTheOpenApi() {
        JSONObject settings = new JSONObject();
        settings.put("aqap_object_properties", array(receiptSetting("isUseOpenApi", "false"),
                receiptSetting("cosmic_api_url", "http://127.0.0.1:1/ierp")));
        load(settings);
        BcsCmpTest.bcsDay();
        List<JSONObject> details = rows("receipt_detail");
        assertEquals(2, details.size());
        details.forEach(d -> assertEquals("1", d.getString("upload_redo"), d.toJSONString()));

        JSONObject url = rows("aqap_object_properties").stream().filter(r -> "cosmic_api_url".equals(r.getString("attr_key"))).findFirst().get();
        url.put("attr_value", cosmicApiUrl());
        load(JSON.parseObject("{\"aqap_object_properties\":[" + url.toJSONString() + "]}"));
        host("job", "kd.ebg.receipt.business.receipt.schedule.ReceiptUploadScheduleJob");

        for (JSONObject detail : rows("receipt_detail")) {
            assertEquals("2", detail.getString("upload_flag"), detail.toJSONString());
            assertTrue(dir.resolve("fileservice").resolve(detail.getString("upload_file_name")).toFile().isFile());
        }
    }

    @Test
    @Order(2)
    void aTaskWhoseUploadsFailedTheirLastRetryEndsFailed() {
        // a second task of the account with one receipt left to upload, at its last retry, and the OpenAPI out of reach
        JSONObject task = withRefs(task(rows("receipt_download_task"), "6001001"));
        JSONObject detail = withRefs(rows("receipt_detail").get(0));
        task.put("id", 1001);
        task.put("upload_flag", 1);
        detail.remove("id");
        detail.putAll(row("refid", 1001, "upload_flag", 0, "upload_redo", 2, "bank_file_path", write("left.pdf", "%PDF-1.4").toString()));
        JSONObject url = rows("aqap_object_properties").stream().filter(r -> "cosmic_api_url".equals(r.getString("attr_key"))).findFirst().get();
        url.put("attr_value", "http://127.0.0.1:1/ierp");
        load(row("receipt_download_task", array(task), "receipt_detail", array(detail), "aqap_object_properties", array(url)));

        host("job", "kd.ebg.receipt.business.receipt.schedule.ReceiptUploadScheduleJob");
        JSONObject failed = rows("receipt_download_task").stream().filter(t -> "1001".equals(t.getString("id"))).findFirst().get();
        assertEquals(4, failed.getIntValue("upload_flag"), failed.toJSONString());
    }
}
