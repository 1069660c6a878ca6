package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The result forms on what the daily receipt job left behind for BCS_CMP: one receipt matched, one whose match code is wrong. */
class FormResultTest extends HostTest {
    private static final String MATCHED = "6001001-e-" + YESTERDAY + "-e-e-BCS001";
    private static final String UNMATCHED = "6001001-e-" + YESTERDAY + "-e-e-BCS002";

    @BeforeAll
    static void runDailyReceipts() {
        receipt("6001001", YESTERDAY, "BCS001.pdf");
        receipt("6001001", YESTERDAY, "BCS002.pdf");
        JSONObject data = bank("BCS_CMP", concat(new String[][]{{"ip", "127.0.0.1"}, {"exchangePort", port("bcs")},
                {"exchangeProtocol", "TCP"}, {"charset", "GBK"}, {"timeout", "30"}}, frontProxy()), "6001001");
        details(data, "BCS_CMP", "6001001", MATCHED, "6001001-e-" + YESTERDAY + "-e-e-BCS00X");
        load(data);
        runJobUntil(RECEIPT_JOB, "receipt_download_task", t -> t.getIntValue("status") >= 10, 5);
    }

    @Test
    void resultsAreReuploadedAndAMatchCodeIsEdited() {
        String matched = detail(MATCHED).getString("id");
        String unmatched = detail(UNMATCHED).getString("id");
        assertEquals("2", detail(UNMATCHED).getString("match_flag"));
        load(row("receipt_detail", array(row("id", Long.valueOf(matched), "upload_flag", 3))));
        String reupload = host("form", "ReceiptResultListPlugin", "click:reupload", "select=" + matched + "," + unmatched);
        assertTrue(reupload.contains("operation: refresh\noperation: reupload\nfilter: bank_version.name [BCS_CMP="), reupload);
        assertEquals("0", detail(MATCHED).getString("upload_flag"));
        assertEquals("2", detail(UNMATCHED).getString("upload_flag"));
        assertTrue(host("form", "ReceiptResultListPlugin", "click:reupload", "select=" + unmatched)
                .contains("tip: 未选中上传失败的任务，请重新选择。\ncancelled: reupload"));

        assertTrue(host("form", "ReceiptResultListPlugin", "click:edit_receipt_no", "select=" + matched)
                .contains("tip: 仅支持修改上传成功且匹配失败的单条记录。\ncancelled: edit_receipt_no"));
        String edit = host("form", "ReceiptResultListPlugin", "click:edit_receipt_no", "select=" + unmatched);
        assertTrue(edit.contains("form: receipt_match_update Modal EDIT {recordId=" + unmatched + ", old_receipt_no=" + UNMATCHED + "} callback test"), edit);
        String taken = host("form", "ReceiptNoEditPlugin", "click:update", "param.recordId=" + unmatched, "new_receipt_no=" + MATCHED);
        assertTrue(taken.contains("tip: 已存在交易明细匹配码" + MATCHED + "，请录入正确的匹配码。\ncancelled: update"), taken);
        String fixed = "6001001-e-" + YESTERDAY + "-e-e-BCS00X";
        String updated = host("form", "ReceiptNoEditPlugin", "click:update+close", "param.recordId=" + unmatched,
                "param.old_receipt_no=" + UNMATCHED, "new_receipt_no=" + fixed);
        assertTrue(updated.contains("success: 操作成功。\noperation: update\nreturned: success\nclosed\nfield: old_receipt_no=" + UNMATCHED), updated);
        assertEquals("1", detail(fixed).getString("match_flag"));
    }

    @Test
    void missingTasksAreCreatedByHand() {
        load(row("aqap_bank_acnt", array(row("number", "6001002", "name", "示例公司6001002", "group", ref("aqap_bank", "BCS_CMP"),
                "bank_login", ref("aqap_bank_login", "BCS_CMP-1"), "has_receipt", "1", "has_reconciliation", "1", "enable", "1",
                "custom_id", TENANT))));
        String[] form = {"form", "ReceiptTaskNeedCreateFormPlugin", "open", "param.trans_date=" + YESTERDAY_ISO, "param.bank_version_id=BCS_CMP"};
        String open = host(form);
        assertTrue(open.contains("entry: entryentity {\"bank_login\":\"BCS_CMP-1\",\"acc_no\":\"6001002\"") && !open.contains("6001001"), open);
        form[2] = "click:create_task_by_hand";
        assertTrue(host(form).contains("tip: 请选择要执行的数据。\ncancelled: create_task_by_hand"));
        String created = host(with(form, "select=0"));
        assertTrue(created.contains("operation: refresh\noperation: create_task_by_hand") && !created.contains("entry:"), created);
        assertTrue(rows("receipt_download_task").stream().anyMatch(t -> "6001002".equals(t.getString("acc_no"))
                && t.getString("trans_date").startsWith(YESTERDAY_ISO)));
    }

    @Test
    void receiptCountsOfTheLastSevenDaysAreCharted() {
        String chart = host("form", "ReceiptNumStatisticsPlugin", "open");
        assertTrue(chart.contains("日期 [" + LocalDate.now().minusDays(7) + ", ") && chart.contains(", " + YESTERDAY_ISO + "]; 数量/笔; "), chart);
        assertTrue(chart.contains("回单下载数 [0, 0, 0, 0, 0, 0, 2]") && chart.contains("明细下载数 [0, 0, 0, 0, 0, 0, 2]")
                && chart.contains("回单匹配数 [0, 0, 0, 0, 0, 0, 1]"), chart);
        assertTrue(host("form", "ReceiptNumStatisticsPlugin", "open", "enddate=" + LocalDate.now().plusDays(3))
                .contains("tip: 时间跨度不允许超过7天。"));
    }

    private static JSONObject detail(String detailNo) {
        List<JSONObject> details = rows("receipt_detail");
        return details.stream().filter(d -> detailNo.equals(d.getString("detail_no"))).findFirst().orElseThrow(() -> new AssertionError(details));
    }

    private static String[] with(String[] args, String more) {
        String[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = more;
        return all;
    }
}
