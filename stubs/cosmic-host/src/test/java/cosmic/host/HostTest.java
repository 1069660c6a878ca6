package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;

import bankfronts.BankFronts;
import bankfronts.Front;

/**
 * Base of the tests of whole jobs: each test class gets its own store, file service and working folder, the bank
 * stand-ins of fronts.properties answering from its own receipt folder, and runs the launcher's commands.
 */
public abstract class HostTest {
    protected static final String TENANT = "T1001";
    protected static final String YESTERDAY = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    protected static final String YESTERDAY_ISO = LocalDate.now().minusDays(1).toString();
    protected static final String RECEIPT_JOB = "kd.ebg.receipt.business.receipt.schedule.ReceiptScheduleJob";
    protected static Path dir;
    protected static Path receipts;
    protected static Map<String, Front> fronts;
    private static Properties ports;

    @BeforeAll
    static void startHost() throws IOException {
        dir = Files.createTempDirectory("host");
        receipts = Files.createDirectories(dir.resolve("bank-receipts"));
        System.setProperty("kd.bos.db.url", "jdbc:h2:" + dir.resolve("db"));
        System.setProperty("kd.bos.fileservice.root", dir.resolve("fileservice").toString());
        System.setProperty("user.dir", dir.toString());
        System.setProperty("receipt.download.hour", "1");
        Properties settings = new Properties();
        try (InputStream in = BankFronts.class.getResourceAsStream("/fronts.properties")) {
            settings.load(in);
        }
        settings.setProperty("root", receipts.toString());
        int offset = Integer.getInteger("fronts.port.offset", 0);
        for (String key : settings.stringPropertyNames()) {
            if (key.endsWith(".port")) {
                settings.setProperty(key, String.valueOf(Integer.parseInt(settings.getProperty(key)) + offset));
            }
        }
        ports = settings;
        System.setProperty("host.openapi.port", String.valueOf(9180 + offset));
        fronts = BankFronts.start(settings);
    }

    @AfterAll
    static void stopFronts() {
        if (fronts != null) {
            fronts.values().forEach(Front::stop);
        }
    }

    /** The port of a bank stand-in of fronts.properties (moved by -Dfronts.port.offset, so that test runs can overlap). */
    protected static String port(String front) {
        return ports.getProperty("front." + front + ".port");
    }

    /** The Cosmic API URL of the OpenAPI stand-in that the host serves. */
    protected static String cosmicApiUrl() {
        return "http://127.0.0.1:" + System.getProperty("host.openapi.port") + "/ierp";
    }

    /** Runs a launcher command and returns what it printed; it must succeed. */
    protected static String host(String... args) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int code = Launcher.run(new PrintStream(bytes, true), args);
        String out = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        assertEquals(0, code, out);
        return out;
    }

    /** Writes the data and loads it, as Cosmic's forms would save it. */
    protected static void load(JSONObject data) {
        host("load", write("data-" + System.nanoTime() + ".json", data.toJSONString()).toString());
    }

    protected static Path write(String name, String content) {
        try {
            return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored rows of an entity, with references shown by number. */
    protected static List<JSONObject> rows(String entity) {
        List<JSONObject> rows = new ArrayList<>();
        for (String line : host("show", entity).split("\n")) {
            if (line.startsWith("{")) {
                rows.add(JSON.parseObject(line));
            }
        }
        return rows;
    }

    /** Runs the schedule job until every row of the entity passes the check (at most {@code times} runs). */
    protected static List<JSONObject> runJobUntil(String job, String entity, Predicate<JSONObject> done, int times) {
        assumeDownloadsRun();
        List<JSONObject> rows = rows(entity);
        for (int i = 0; i < times && (rows.isEmpty() || !rows.stream().allMatch(done)); i++) {
            host("job", job);
            rows = rows(entity);
        }
        return rows;
    }

    /** Skips the test before 01:00: the download stage runs from then on (receipt.download.hour cannot be set lower). */
    protected static void assumeDownloadsRun() {
        Assumptions.assumeTrue(LocalTime.now().getHour() >= 1, "downloads do not run before 01:00");
    }

    /** The task of the account. */
    protected static JSONObject task(List<JSONObject> tasks, String accNo) {
        return tasks.stream().filter(t -> accNo.equals(t.getString("acc_no"))).findFirst().get();
    }

    /**
     * The receipts are {@code count} rows, each matched with its detail, with a file name that passes the check, and
     * uploaded with the bytes of its own file at the bank: one file of the account for each receipt, and the one whose
     * receipt number (such as BCS001 in BCS001.pdf) is in the receipt's file name or detail number, where any is.
     */
    protected static void assertMatchedAndUploaded(List<JSONObject> details, int count, Predicate<String> fileName) {
        assertEquals(count, details.size(), details.toString());
        Set<Path> bankFiles = new HashSet<>();
        for (JSONObject detail : details) {
            assertEquals("1", detail.getString("match_flag"), detail.toJSONString());
            assertTrue(fileName.test(detail.getString("file_name")), detail.toJSONString());
            byte[] uploaded = read(dir.resolve("fileservice").resolve(detail.getString("upload_file_name")));
            Path bankFile;
            try (Stream<Path> files = Files.walk(receipts.resolve(detail.getString("acc_no")))) {
                bankFile = files.filter(f -> Files.isRegularFile(f) && Arrays.equals(uploaded, read(f))).findFirst().orElse(null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            assertNotNull(bankFile, "not the bank's file: " + detail.toJSONString());
            assertTrue(bankFiles.add(bankFile), "two receipts with one file: " + detail.toJSONString());
            for (String number : bankFile.getFileName().toString().split("[_.]")) {
                assertTrue(!number.matches("[A-Z]+\\d+") || names(detail).contains(number)
                        || details.stream().noneMatch(d -> names(d).contains(number)), bankFile + " is not the file of " + detail.toJSONString());
            }
        }
    }

    private static List<String> names(JSONObject detail) {
        return Arrays.asList((detail.getString("file_name") + "-" + detail.getString("detail_no")).split("[-_.]"));
    }

    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A one-page PDF in the bank's folder of the account and day, its own bytes holding its account, day and name. */
    protected static Path receipt(String accNo, String date, String name) {
        String pdf = "%PDF-1.4\n%" + accNo + "/" + date + "/" + name + "\n"
                + "1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj "
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        try {
            Path folder = Files.createDirectories(receipts.resolve(accNo).resolve(date));
            return Files.write(folder.resolve(name), pdf.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The rows of a bank version, one bank login (number {@code bankVersion-1}) with the given settings ({key, value}
     * of config type ebg, or {key, value, type}), and accounts with receipts; to be added to by the test.
     */
    protected static JSONObject bank(String bankVersion, String[][] settings, String... accounts) {
        String login = bankVersion + "-1";
        JSONObject data = new JSONObject(true);
        data.put("aqap_bank", array(row("number", bankVersion, "name", bankVersion, "bank_name", bankVersion, "status", "C", "enable", "1")));
        data.put("aqap_bank_login", array(row("number", login, "name", login, "group", ref("aqap_bank", bankVersion),
                "enable", "1", "status", "C", "custom_id", TENANT)));
        JSONArray acnts = new JSONArray();
        for (String accNo : accounts) {
            acnts.add(row("number", accNo, "name", "示例公司" + accNo, "currency", "CNY", "group", ref("aqap_bank", bankVersion),
                    "bank_login", ref("aqap_bank_login", login), "has_receipt", "1", "has_reconciliation", "1", "enable", "1",
                    "custom_id", TENANT));
        }
        data.put("aqap_bank_acnt", acnts);
        JSONArray config = new JSONArray();
        for (String[] setting : settings) {
            config.add(row("number", login, "bank_version_id", bankVersion, "config_type", setting.length > 2 ? setting[2] : "ebg", "bank_config_id", setting[0],
                    "bank_config_value", setting[1], "custom_id", TENANT));
        }
        data.put("aqap_bank_login_config", config);
        return data;
    }

    /** The rows of a second bank login (number {@code bankVersion-2}) of a bank version that {@link #bank} has loaded. */
    protected static JSONObject secondLogin(String bankVersion, String[][] settings, String... accounts) {
        JSONObject data = JSON.parseObject(bank(bankVersion, settings, accounts).toJSONString()
                .replace(bankVersion + "-1", bankVersion + "-2"), Feature.OrderedField);
        data.remove("aqap_bank");
        return data;
    }

    /** The settings of a front reached through the front proxy stand-in, as front_proxy_* of the bank login. */
    protected static String[][] frontProxy() {
        return new String[][]{{"receipt_achieve_way", "bank_login", "receipt"}, {"front_proxy_ip", "127.0.0.1", "receipt"},
                {"front_proxy_port", port("proxy"), "receipt"}, {"front_proxy_path", "/", "receipt"}};
    }

    /** The settings of the SFTP stand-in, as bank_ftp_* of the bank login. */
    protected static String[][] sftp(String path) {
        return new String[][]{{"receipt_achieve_way", "sftp", "receipt"}, {"bank_ftp_ip", "127.0.0.1", "receipt"},
                {"bank_ftp_port", port("sftp"), "receipt"}, {"ftp_user_name", "receipt", "receipt"},
                {"ftp_password", "receipt", "receipt"}, {"ftp_path", path, "receipt"}};
    }

    protected static String[][] concat(String[][]... parts) {
        List<String[]> all = new ArrayList<>();
        for (String[][] part : parts) {
            all.addAll(Arrays.asList(part));
        }
        return all.toArray(new String[0][]);
    }

    /** The transaction details of an account and day that the receipts are matched against, and their sync record. */
    protected static void details(JSONObject data, String bankVersion, String accNo, String... receiptNos) {
        JSONArray details = data.containsKey("aqap_bd_detailinfo") ? data.getJSONArray("aqap_bd_detailinfo") : new JSONArray();
        for (int i = 0; i < receiptNos.length; i++) {
            details.add(row("acc_no", accNo, "bank_version_id", bankVersion, "trans_date", YESTERDAY_ISO, "enable", "1",
                    "is_key_repeat", "0", "custom_id", TENANT, "receipt_no", receiptNos[i], "serial_no", String.valueOf(i + 1)));
        }
        data.put("aqap_bd_detailinfo", details);
        JSONArray sync = data.containsKey("aqap_detail_sync_record") ? data.getJSONArray("aqap_detail_sync_record") : new JSONArray();
        sync.add(row("custom_id", TENANT, "acc_no", accNo, "sync_date", YESTERDAY_ISO, "detail_count", receiptNos.length));
        data.put("aqap_detail_sync_record", sync);
    }

    /** A global receipt setting (ReceiptSystemProperties), as the business configuration form saves it. */
    protected static JSONObject receiptSetting(String key, Object value) {
        return row("attr_key", key, "attr_value", String.valueOf(value), "object_id", "common_business", "object_name", "receipt",
                "custom_id", TENANT);
    }

    protected static JSONObject row(Object... keyValues) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    protected static JSONObject ref(String entity, String number) {
        return row(entity, number);
    }

    /** A shown row of a receipt task or detail, loadable again: its account, bank login and bank version as references. */
    protected static JSONObject withRefs(JSONObject row) {
        row.put("acc_no", ref("aqap_bank_acnt", row.getString("acc_no")));
        row.put("bank_login", ref("aqap_bank_login", row.getString("bank_login")));
        row.put("bank_version", ref("aqap_bank", row.getString("bank_version")));
        return row;
    }

    protected static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.add(item);
        }
        return array;
    }
}
