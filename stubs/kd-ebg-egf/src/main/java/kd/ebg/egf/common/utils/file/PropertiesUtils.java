package kd.ebg.egf.common.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for EBG's settings: "${key}" is read from the system properties, else from the classpath file
 * application.properties. A value that is not a placeholder is itself.
 */
public class PropertiesUtils {
    private static Properties properties;

    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("application.properties")) {
                if (in != null) {
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    public static <T> T getValue(String expression, Class<T> type) {
        String value = expression;
        if (expression.startsWith("${") && expression.endsWith("}")) {
            String key = expression.substring(2, expression.length() - 1);
            String defaultValue = null;
            int colon = key.indexOf(':');
            if (colon >= 0) {
                defaultValue = key.substring(colon + 1);
                key = key.substring(0, colon);
            }
            value = System.getProperty(key, properties().getProperty(key, defaultValue));
        }
        if (value == null) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(value.trim());
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(value.trim());
        }
        if (type == Boolean.class || type == boolean.class) {
            return (T) Boolean.valueOf(value.trim());
        }
        return (T) value;
    }
}
