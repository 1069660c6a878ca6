package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Job B2: receipts whose upload failed during B1 are uploaded by the upload job, here through the Cosmic OpenAPI. */
class UploadTest extends HostTest {

    @Test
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
}
