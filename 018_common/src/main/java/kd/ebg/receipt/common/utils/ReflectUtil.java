/*
 * Finds classes packed in jars on the context class loader and filters them by annotation or by
 * interface, and creates instances by reflection. Both finders call getAllClassByPath, which turns
 * a package name into a resource path, keeps only jar-protocol URLs and passes each jar to
 * getClassNameByJar. Results are cached per package name in a static HashMap shared by all
 * callers. Every .class entry of a matched jar is loaded, not just the package's own classes.
 */
package kd.ebg.receipt.common.utils;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class ReflectUtil {

    private static final EBGLogger logger = EBGLogger.getInstance()
            .getLogger(ReflectUtil.class);
    /** key:basePackage,value:classList 文件 */
    private static Map<String, List<Class>> classCache = new HashMap<>(16);
    /** 调用方包路径 */
    private static String packageName = "kd.ebg.receipt";

    /** 扫描路径 */
    private static List<String> packageScans = Lists.newArrayList(
            "kd.ebg.receipt.common",
            "kd.ebg.receipt.business",
            "kd.ebg.receipt.mservice",
            "kd.ebg.receipt.formplugin");

    /**
     * Any failure (class not found, no accessible no-arg constructor, constructor throws) gives
     * null, so callers must null-check; Class.forName(String) resolves the name through the loader
     * that defined ReflectUtil.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return (T)Class.forName(clazz.getName()).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cast is unchecked, so a wrong T only shows up as a ClassCastException where the caller
     * assigns the result.
     */
    public static <T> T newInstance(String clazz) {
        try {
            return (T)Class.forName(clazz).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unions the results over the four fixed scan roots; each root gets its own cache entry, and
     * the set drops duplicates when two roots resolve to the same jar.
     */
    public static Set<Class<?>> getTypesAnnotatedWith(Class clazz) {
        Set<Class<?>> classSet = new HashSet<>(16);
        for (String packageScan : packageScans) {
            classSet.addAll(getTypesAnnotatedWith(clazz, packageScan));
        }
        return classSet;
    }

    public static Set<Class<?>> getTypesAnnotatedWith(Class clazz,
                                                      String packageScan) {

        Set<Class<?>> classSet = new HashSet<>(16);
        // A null or empty root falls back to "kd.ebg.receipt".
        if (StringUtils.isEmpty(packageScan)) {
            packageScan = packageName;
        }
        List<Class> allClass = getAllClassByPath(packageScan);
        for (Class c : allClass) {
            if (c.getAnnotation(clazz) != null) {
                classSet.add(c);
            }
        }
        return classSet;
    }

    /**
     * Any Throwable, such as a NullPointerException for a null clazz, yields null rather than an
     * empty set.
     */
    public static Set<Class<?>> getSubTypesOf(Class clazz) {
        try {
            return getSubTypesOf(clazz, packageName);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Set<Class<?>> getSubTypesOf(Class clazz, String packageScan) {
        Set<Class<?>> classSet = new HashSet<>(16);
        // Only interfaces are handled; passing a class returns an empty set without scanning.
        if (!clazz.isInterface()) {
            return classSet;
        }
        if (StringUtils.isEmpty(packageScan)) {
            packageScan = packageName;
        }
        List<Class> allClass = getAllClassByPath(packageScan);
        for (int i = 0; i < allClass.size(); i++) {
            // Keeps concrete implementers only: interfaces carry the abstract modifier too, so
            // they are dropped along with abstract classes and the interface itself.
            if (!Modifier.isAbstract(allClass.get(i).getModifiers()) &&
                    clazz.isAssignableFrom(allClass.get(i)) &&
                    !clazz.equals(allClass.get(i))) {
                classSet.add(allClass.get(i));
            }
        }
        return classSet;
    }

    /** 通过ClassLoader获取到对应路径 并调用getJarClass获取对应路径下find到的class */
    private static List<Class> getAllClassByPath(String packageName) {
        // 如果已经从缓存中取,则返回缓存值
        if (classCache.containsKey(packageName)) {
            return classCache.get(packageName);
        }

        List<Class> allClassList = new ArrayList<>(16);
        // The list is cached before scanning, so an I/O failure leaves whatever was gathered so
        // far as the cached answer for later calls.
        classCache.put(packageName, allClassList);
        ClassLoader classLoader = Thread.currentThread()
                .getContextClassLoader();
        // For example "kd.ebg.receipt.common" becomes "kd/ebg/receipt/common", the resource-name
        // form that getResources expects.
        String path = packageName.replaceAll("\\.", "\\/");

        try {
            Enumeration<URL> enumeration = classLoader.getResources(path);
            while (enumeration.hasMoreElements()) {
                URL url = enumeration.nextElement();
                String type = url.getProtocol();
                // Only jar URLs are read; classes in plain directories (file protocol) are never
                // found.
                if ("jar".equalsIgnoreCase(type)) {
                    try {
                        JarURLConnection jarURLConnection = (JarURLConnection)url.openConnection();
                        JarFile jarFile = jarURLConnection.getJarFile();
                        allClassList.addAll(getClassNameByJar(jarFile));
                    } catch (IOException e) {
                        //ignore it
                    }
                }
            }
        } catch (IOException e) {
            //ignore it
        }

        return allClassList;
    }

    /** 遍历扫描jar包下对应所有类 */
    public static List<Class> getClassNameByJar(JarFile jarFile) {
        List<Class> classNames = new ArrayList<>(16);

        Enumeration entrys = jarFile.entries();
        while (entrys.hasMoreElements()) {
            JarEntry jarEntry = (JarEntry)entrys.nextElement();
            String entryName = jarEntry.getName();
            if (entryName.endsWith(".class")) {
                // Get - and save the class as a reflected object
                String className = entryName.replace("/", ".");
                // For example "kd/ebg/A$B.class" becomes "kd.ebg.A$B.class" and then "kd.ebg.A$B"
                // once the six-character suffix is cut, so nested classes keep their binary names.
                className = className.substring(0, className.length() - ".class".length());
                try {
                    // initialize=false loads the class without running its static initializers
                    // during the scan.
                    classNames.add(Class.forName(className, false, Thread
                            .currentThread().getContextClassLoader()));
                } catch (Throwable e) {
                    logger.monitorError(
                            "receipt find jar File error = " + jarFile.getName(),
                            e);
                }
            }
        }
        return classNames;
    }
}
