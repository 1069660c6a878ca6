package kd.bos.logging;

/** Stand-in for Cosmic's log factory. */
public class LogFactory {
    public static Log getLog(String name) {
        return new Log(name);
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
