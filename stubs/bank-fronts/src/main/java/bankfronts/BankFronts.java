package bankfronts;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the bank stand-ins: each {@code front.<name>.class} on {@code front.<name>.port}, all answering from the
 * receipt folder {@code root}. Settings come from fronts.properties (or the file given as the first argument),
 * each key overridable with -D.
 */
public class BankFronts {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0]) : BankFronts.class.getResourceAsStream("/fronts.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
        }
        start(settings);
        Thread.currentThread().join();
    }

    /** Starts every stand-in of the settings; the map gives each by name, to stop it. */
    public static Map<String, Front> start(Properties settings) throws IOException {
        ReceiptFolder folder = new ReceiptFolder(Paths.get(settings.getProperty("root")));
        Map<String, Front> fronts = new LinkedHashMap<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("front.") && key.endsWith(".class")) {
                String name = key.substring("front.".length(), key.length() - ".class".length());
                int port = Integer.parseInt(settings.getProperty("front." + name + ".port"));
                try {
                    Front front = (Front) Class.forName(settings.getProperty(key)).newInstance();
                    front.start(port, folder, settings);
                    fronts.put(name, front);
                    System.out.println("bank stand-in " + name + " listening on " + port + ", receipts from " + folder.root());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot start " + name + ": " + e, e);
                }
            }
        }
        return fronts;
    }
}
