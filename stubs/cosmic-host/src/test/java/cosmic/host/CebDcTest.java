package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * CEB_DC (007) through CsiiProxy: the daily receipt job with PDF receipts (login CEB_DC-1) and OFD receipts (login CEB_DC-2),
 * the files through the front proxy; then the OFD statements of last month and their upload.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CebDcTest extends HostTest {
    private static final String LAST_MONTH = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));

    @BeforeAll
    static void loadBank() {
        String[][] csii = {{"ip", "127.0.0.1"}, {"exchangePort", port("ceb")}, {"exchangeProtocol", "HTTP"},
                {"charset", "GBK"}, {"timeout", "30"}, {"CifNo", "2000888"}, {"OperatorID", "001"}, {"UserPassword", "123456"},
                {"receipt_achieve_way", "bank_login"}, {"front_proxy_ip", "127.0.0.1"}, {"front_proxy_port", port("proxy")},
                {"front_proxy_path", "/ceb-download"}};
        JSONObject pdf = bank("CEB_DC", concat(csii, new String[][]{{"receiptFileType", "PDF"}}), "6226001", "6226999");
        details(pdf, "CEB_DC", "6226001", "6226001-e-" + YESTERDAY + "-100.00-e-CEB0001", "6226001-e-" + YESTERDAY + "-200.00-e-CEB0002");
        load(pdf);
        JSONObject ofd = secondLogin("CEB_DC", concat(csii, new String[][]{{"receiptFileType", "OFD"},
                {"isSupportReconciliation", "true"}}), "6226002");
        details(ofd, "CEB_DC", "6226002", "6226002-e-" + YESTERDAY + "-300.00-e-CEB0003", "6226002-e-" + YESTERDAY + "-400.00-e-CEB0004");
        load(ofd);
    }

    @Test
    @Order(1)
    void dailyPdfAndOfdReceiptsAreFetchedDownloadedUploadedAndMatched() {
        receipt("6226001", YESTERDAY, "CEB0001_100.00.pdf");
        receipt("6226001", YESTERDAY, "CEB0002_200.00.pdf");
        receipt("6226002", YESTERDAY, "CEB0003_300.00_6226002.ofd");
        receipt("6226002", YESTERDAY, "CEB0004_400.00_6226002.ofd");

        List<JSONObject> tasks = runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);

        for (String accNo : new String[]{"6226001", "6226002"}) {
            JSONObject task = task(tasks, accNo);
            assertEquals(10, task.getIntValue("status"), task.toJSONString());
        }
        List<JSONObject> details = rows("receipt_detail");
        assertMatchedAndUploaded(details, 4, name -> name.matches("622600[12]_" + YESTERDAY + "_CEB000\\d_.*\\.(pdf|ofd)"));
        // CsiiProxy refuses the account that it does not know (ReturnCode of b2e005023), and the task fails
        JSONObject refused = task(tasks, "6226999");
        assertEquals(11, refused.getIntValue("status"), refused.toJSONString());
        assertTrue(refused.getString("exp_msg").contains("ceb.dc.service.receipt.util.pdf.ResponseParser.detailParser"), refused.toJSONString());
    }

    @Test
    @Order(2)
    void monthlyStatementsAreBookedAndDownloaded() throws Exception {
        receipt("6226002", LAST_MONTH, "6226002_" + LAST_MONTH + "_statement.ofd");
        // the file service is down: the statements stay in reconciliationBakPath for the upload job
        String fileService = System.getProperty("kd.bos.fileservice.root");
        System.setProperty("kd.bos.fileservice.root", write("no-file-service", "").toString());
        List<JSONObject> tasks;
        try {
            tasks = runJobUntil("kd.ebg.receipt.business.receipt.schedule.ReconciliationScheduleJob", "reconcilia_download_task",
                    t -> t.getIntValue("status") >= 10, 4);
        } finally {
            System.setProperty("kd.bos.fileservice.root", fileService);
        }
        assertEquals(1, tasks.size());
        assertEquals(10, tasks.get(0).getIntValue("status"), tasks.get(0).toJSONString());
        List<JSONObject> details = rows("reconciliation_detail");
        assertEquals(1, details.size());
        String name = "6226002_" + LAST_MONTH + "01_6226002_" + LAST_MONTH + "_statement.ofd";
        assertEquals(name, details.get(0).getString("file_name"));
        Path file = dir.resolve("receipt").resolve(TENANT).resolve("reconciliationBakPath").resolve("CEB_DC")
                .resolve(LAST_MONTH + "01").resolve("6226002").resolve(name);
        assertTrue(Files.isRegularFile(file), file.toString());
    }

    @Test
    @Order(3)
    void statementsAreUploaded() {
        host("job", "kd.ebg.receipt.business.receipt.schedule.ReconciliationUploadScheduleJob");
        JSONObject detail = rows("reconciliation_detail").get(0);
        assertEquals(2, detail.getIntValue("upload_flag"), detail.toJSONString());
        assertTrue(dir.resolve("fileservice").resolve(detail.getString("upload_file_name")).toFile().isFile());
    }

    private static JSONObject statementQuery(String bizName, String pageFields) {
        String request = "{\"header\":{\"accNo\":\"6226002\",\"bizType\":\"reconciliation\",\"subBizType\":\"" + bizName
                + "\",\"customId\":\"" + TENANT + "\"},\"body\":{\"startDate\":\"" + LAST_MONTH + "01\",\"endDate\":\"" + LAST_MONTH
                + "28\"" + pageFields + "}}";
        String out = host("service", bizName, write(bizName + ".json", request).toString());
        return JSON.parseObject(out.substring(out.indexOf("\n{") + 1)).getJSONObject("body");
    }

    @Test
    @Order(4)
    void statementQueriesAnswerFromTheDownloadedStatements() {
        String name = "6226002_" + LAST_MONTH + "01_6226002_" + LAST_MONTH + "_statement.ofd";
        JSONObject all = statementQuery("reconciliation", "");
        assertEquals(1, all.getJSONArray("details").size(), all.toJSONString());
        assertTrue(all.getJSONArray("details").getJSONObject(0).getString("filePath").endsWith(name), all.toJSONString());
        JSONObject page = statementQuery("reconciliationPage", ",\"pageNum\":1,\"pageSize\":10");
        assertEquals(1, page.getJSONArray("details").size(), page.toJSONString());
        assertEquals(1, page.getIntValue("totalCount"));
    }
}
