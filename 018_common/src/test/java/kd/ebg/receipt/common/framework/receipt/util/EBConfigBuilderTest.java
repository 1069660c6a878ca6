/*
 * Checks EBConfigBuilder and FileStorageUtil against an in-memory H2 store, seeded once with four
 * bank login config rows and one tenant property. For one login, the properties class picks up
 * that login's rows across config types receipt and ebg and decrypts the password. A key that only
 * another login set falls back to its default. The system properties class reads the tenant's
 * object properties and defaults the rest. Storage paths are built under user.dir from tenant,
 * bank version, date and account, and the backup folder is created.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.model.repository.receipt.GlobalConfigRepository;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.ReflectionUtils;

/** The settings lookup that every job rests on, and where the files of an account and day are kept. */
class EBConfigBuilderTest {
    private static EBConfigBuilder builder;

    @BeforeAll
    static void store() throws Exception {
        // Named in-memory H2 with DB_CLOSE_DELAY=-1, so the seeded rows outlive each connection.
        System.setProperty("kd.bos.db.url", "jdbc:h2:mem:config;DB_CLOSE_DELAY=-1");
        RequestContext context = new RequestContext();
        context.setTenantId("T1001");
        RequestContext.set(context);
        EBContext.setContext(EBContext.builder().customID("T1001").bankVersionID("BCS_CMP").build());
        // The builder is made with new, so its repository fields are filled by reflection, by
        // field name. If a field is renamed, findField returns null and this setup fails.
        builder = new EBConfigBuilder();
        set("ebConfigRepository", new EBConfigRepository());
        set("globalConfigRepository", new GlobalConfigRepository());
        // The rows for login BCS_CMP-1 mix config types receipt and ebg, and one read is expected
        // to combine both.
        save("aqap_bank_login_config", "number", "BCS_CMP-1", "bank_version_id", "BCS_CMP", "config_type", "receipt",
                "bank_config_id", "receipt_achieve_way", "bank_config_value", "sftp", "custom_id", "T1001");
        save("aqap_bank_login_config", "number", "BCS_CMP-1", "bank_version_id", "BCS_CMP", "config_type", "ebg",
                "bank_config_id", "bank_ftp_port", "bank_config_value", "2222", "custom_id", "T1001");
        // The password is stored encrypted with AESUtil, and buildConfig is expected to give back
        // the plain "secret".
        save("aqap_bank_login_config", "number", "BCS_CMP-1", "bank_version_id", "BCS_CMP", "config_type", "receipt",
                "bank_config_id", "ftp_password", "bank_config_value", AESUtil.encrypt("secret"), "custom_id", "T1001");
        // This https belongs to login BCS_CMP-2 and must not show up for BCS_CMP-1.
        save("aqap_bank_login_config", "number", "BCS_CMP-2", "bank_version_id", "BCS_CMP", "config_type", "receipt",
                "bank_config_id", "front_proxy_protocol", "bank_config_value", "https", "custom_id", "T1001");
        // upload_period 30 is a tenant-wide object property and is not tied to any bank login.
        save("aqap_object_properties", "attr_key", "upload_period", "attr_value", "30", "object_name", "receipt", "custom_id", "T1001");
    }

    private static void set(String field, Object value) {
        java.lang.reflect.Field f = ReflectionUtils.findField(EBConfigBuilder.class, field);
        ReflectionUtils.makeAccessible(f);
        ReflectionUtils.setField(f, builder, value);
    }

    /**
     * All names and values are strings. Unlike the helper in the receipt test, it returns nothing,
     * since no row here references another.
     */
    private static void save(String entity, String... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set(keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @Test
    void aBankLoginsSettingsOverrideTheDefaultsAndPasswordsAreDecrypted() {
        BankFtpProperties ftp = builder.buildConfig(BankFtpProperties.class, "BCS_CMP-1");
        assertEquals("sftp", ftp.getReceiptAchieveWay());
        // The stored string "2222" comes back as Integer 2222.
        assertEquals(Integer.valueOf(2222), ftp.getBankFtpPort());
        assertEquals("secret", ftp.getPassword());
        // No row for BCS_CMP-1 sets the protocol, so http here is the default.
        assertEquals("http", ftp.getFrontProxyProtocol());
    }

    @Test
    void globalSettingsComeFromTheTenantsProperties() {
        ReceiptSystemProperties system = builder.buildConfig(ReceiptSystemProperties.class);
        assertEquals(30, system.getUploadPeriod());
        // No create_task_period row is saved, so 1 comes from the class's default.
        assertEquals(1, system.getCreateTaskPeriod());
    }

    @Test
    void filesOfAnAccountAndDayAreKeptUnderTheTenantsBakPath() throws Exception {
        File root = Files.createTempDirectory("storage").toFile();
        // Pointing user.dir at a fresh temporary folder makes every expected path start there.
        System.setProperty("user.dir", root.getPath());
        String path = FileStorageUtil.getFileBakPathByAccNoAndDate("BCS_CMP", "6001001", "20261209");
        // For BCS_CMP, 6001001 and 20261209 the path is
        // <root>/receipt/T1001/bakPath/BCS_CMP/20261209/6001001: the date folder comes before the
        // account, and T1001 comes from the context.
        String expected = String.join(File.separator, root.getPath(), "receipt", "T1001", "bakPath", "BCS_CMP", "20261209", "6001001");
        assertEquals(expected, path);
        assertEquals(true, new File(path).isDirectory());
        // The reconciliation path has the same layout under reconciliationBakPath. Only its string
        // is checked, not whether the folder exists.
        assertEquals(String.join(File.separator, root.getPath(), "receipt", "T1001", "reconciliationBakPath", "CEB_DC", "20261101", "6001"),
                FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate("CEB_DC", "6001", "20261101"));
    }
}
