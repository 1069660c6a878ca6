package cosmic.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.utils.BeanFactory;
import kd.ebg.receipt.mservice.boot.configuration.FrameworkInfoConfiguration;

/** S1: the start builds the container, registers every bank plug-in, and publishes the framework information. */
class StartTest extends HostTest {
    static final String[] BANK_VERSIONS = {"BCS_CMP", "BJB_DC", "BOD_CMP", "BSZ_DC", "CCB_CCIP", "CCB_DC", "CEB_DC", "CZCCB_DC",
            "HBB_DC", "ICBCSG_DC", "JJCCB_CMP", "JSB_CMP", "PAB_DC", "SPDB_DC", "SRB_CMP", "TLYH_DC"};

    @Test
    void everyBankIsRegisteredAndPublished() throws Exception {
        Launcher.start();
        assertEquals(new TreeSet<>(Arrays.asList(BANK_VERSIONS)), new TreeSet<>(BankBundleManager.getInstance().getBankVersionMap().keySet()));

        FrameworkInfoConfiguration info = BeanFactory.getBean(FrameworkInfoConfiguration.class);
        JSONObject json = JSON.parseObject(info.frameworkInfoToMap().get("eb_frameworkInfos_receipt"));
        assertEquals(BANK_VERSIONS.length, json.getJSONArray("bankVersions").size());
        assertTrue(json.getJSONArray("bizMetas").size() >= 5);
        assertEquals(json.toJSONString(), JSON.toJSONString(JSON.parseObject(info.getFrameworkInfoMap().get("eb_frameworkInfos_receipt"))));
    }
}
