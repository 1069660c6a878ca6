/*
 * Serves localized text from receipt_i18n.properties, loaded from the classpath as UTF-8 on the
 * first getValue call and held by one shared instance. The check methods compare a value with a
 * fixed literal or with that localized word.
 */
package kd.ebg.receipt.common.utils;

import com.google.common.io.Resources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;
import java.util.Properties;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class PropertiesConstantsUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PropertiesConstantsUtils.class);
    private static final PropertiesConstantsUtils instance = new PropertiesConstantsUtils();
    private Properties props;

    public static PropertiesConstantsUtils getInstance() {
        return instance;
    }

    public Properties getProps() {
        return props;
    }

    public void setProps(Properties props) {
        this.props = props;
    }

    public static String getValue(String key) {
        synchronized (PropertiesConstantsUtils.class) {
            try {
                PropertiesConstantsUtils instance = PropertiesConstantsUtils.getInstance();
                // Props is set before loading, so a failed load is logged once and leaves an empty
                // set that is not reloaded; every key then returns the empty default.
                if (instance.getProps() == null) {
                    instance.setProps(new Properties());
                    URL url = Resources.getResource("receipt_i18n.properties");
                    try (InputStream in = url.openStream()) {
                        instance.getProps().load(new InputStreamReader(in, "utf-8"));
                    }
                }
            } catch (Exception e) {
                logger.error("load receipt_i18n.properties exception :" + e.getMessage(), e);
            }
        }
        return PropertiesConstantsUtils.instance.getProps().getProperty(key, "");
    }

    /**
     * Example: "true" matches directly; any other value matches only if it equals the text stored
     * under YES.
     */
    public static boolean checkValueIsYes(String value) {
        return Objects.equals(value, "true") || Objects.equals(value, getValue("YES"));
    }

    public static boolean checkValueIsOn(String value) {
        return Objects.equals(value, "on") || Objects.equals(value, getValue("ON"));
    }

}
