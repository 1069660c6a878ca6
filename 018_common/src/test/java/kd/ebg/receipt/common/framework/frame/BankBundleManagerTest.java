/*
 * Builds a BankBundleManager from two instances of one test bank plug-in and one collector that
 * names two business interfaces. One plug-in instance has its version id changed to BAD-ID. The
 * tests then check what the manager registers and how getImpl dispatches. Only TEST_DC is expected
 * in the bank version map, and its charset base config should be readable as bank login config.
 * getImpl picks among the bank's implementations of an interface by their match on the request. An
 * interface the bank does not implement, or an unknown bank version, throws.
 */
package kd.ebg.receipt.common.framework.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.receipt.common.framework.services.BankInterfaceRouteService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** BankBundleManager: which plug-ins it registers, and how it dispatches a business interface to an implementation. */
class BankBundleManagerTest {

    /**
     * Both interfaces have the same String request and response types, so only the class tells
     * them apart. FirstImpl and SecondImpl implement ITestBiz only.
     */
    public interface ITestBiz extends IBankServiceDesc, IBankService<String, String, String> {
    }

    public interface IOtherBiz extends IBankServiceDesc, IBankService<String, String, String> {
    }

    public static class FirstImpl implements ITestBiz {
        public String doBiz(String request) {
            return "first";
        }

        /**
         * Accepts only "a". SecondImpl accepts only "b", so each of those two requests matches
         * exactly one implementation.
         */
        public boolean match(String request) {
            return "a".equals(request);
        }

        public String getBizCode() {
            return "T1";
        }

        public String getBizDesc() {
            return "";
        }

        public String getDeveloper() {
            return "";
        }
    }

    /**
     * It inherits doBiz, so it also returns "first". That is why the test identifies it with
     * instanceof rather than by its result.
     */
    public static class SecondImpl extends FirstImpl {
        @Override
        public boolean match(String request) {
            return "b".equals(request);
        }
    }

    public static class TestBank extends FBEMetaDataTemplate {
        /**
         * Not final, so init can give a second instance the id BAD-ID, which metaDataInit then
         * uses as the bank version id.
         */
        String id = "TEST_DC";

        public void metaDataInit() {
            setBankName("测试银行");
            setBankVersionID(id);
            setBankShortName("TEST");
            setKeyNames(Lists.newArrayList("测试银行"));
        }

        public void baseConfigInit() {
            setExchangeProtocol("TCP");
            setTimeOut(3);
            // This GBK is the value the first test reads under the bank login config key charset.
            setCharSet("GBK");
        }

        public List<Class<? extends IBankService>> getBizImplClasses() {
            return Lists.newArrayList(FirstImpl.class, SecondImpl.class);
        }

        public BankPropertyConfig getPropertyConfig() {
            return null;
        }
    }

    private static BankBundleManager manager;

    @BeforeAll
    static void init() {
        TestBank bad = new TestBank();
        // The tests expect this plug-in to be left out, both from the version map and from
        // getBankMetaDataCollectorImpl.
        bad.id = "BAD-ID";
        // Offers ITestBiz and IOtherBiz as BIZ metadata. The test bank implements only ITestBiz,
        // which sets up the refusal in the last test.
        AtomicBizMetaCollector collector = new AtomicBizMetaCollector() {
            public List<AtomicBizMeta> getAtomicBizMeta() {
                return Lists.newArrayList(AtomicBizMeta.builder().bizInterface(ITestBiz.class).bizName("test").build(),
                        AtomicBizMeta.builder().bizInterface(IOtherBiz.class).bizName("other").build());
            }

            public AtomicMetaType type() {
                return AtomicMetaType.BIZ;
            }
        };
        GlobalPropertyConfig properties = new GlobalPropertyConfig(null, Collections.emptyList(), new BankAcntService(), new ObjectPropertyService());
        List<BankMetaDataCollector> banks = Lists.newArrayList(new TestBank(), bad);
        manager = new BankBundleManager(properties, new BankInterfaceRouteService(), banks, Lists.newArrayList(collector));
        manager.init();
        // Later lookups run with tenant T1001 and bank version TEST_DC in the context.
        EBContext.setContext(EBContext.builder().customID("T1001").bankVersionID("TEST_DC").build());
    }

    @Test
    void aPlugInWithABadBankVersionIdIsRefused() {
        // Comparing with a singleton set also proves that no other id, such as BAD-ID, was
        // registered.
        assertEquals(Collections.singleton("TEST_DC"), manager.getBankVersionMap().keySet());
        assertEquals("GBK", manager.getBankLoginConfig("TEST_DC").stream()
                .filter(c -> "charset".equals(c.getKey().getBankConfigId())).findFirst().get().getBankConfigValue());
    }

    @Test
    void theImplementationWhoseMatchAcceptsTheRequestIsChosen() {
        // FirstImpl's match rejects "b" and SecondImpl's accepts it, so SecondImpl is chosen.
        // Request "a" goes to FirstImpl.
        assertTrue(manager.getImpl("TEST_DC", ITestBiz.class, "b") instanceof SecondImpl);
        assertEquals("first", manager.getImpl("TEST_DC", ITestBiz.class, "a").doBiz("a"));
    }

    @Test
    void anInterfaceThatTheBankDoesNotImplementIsRefused() {
        Exception e = assertThrows(RuntimeException.class, () -> manager.getImpl("TEST_DC", IOtherBiz.class, "a"));
        // The message carries the bank version id and the interface's simple name.
        assertEquals("bankVersionID:TEST_DC 银行不支持该业务接口IOtherBiz", e.getMessage());
        assertThrows(RuntimeException.class, () -> manager.getImpl("NONE_DC", ITestBiz.class, "a"));
        // A refused plug-in cannot be found by its id either: this lookup gives null instead of
        // throwing.
        assertNull(manager.getBankMetaDataCollectorImpl("BAD-ID"));
    }
}
