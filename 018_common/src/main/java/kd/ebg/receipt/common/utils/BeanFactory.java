/*
 * Builds a small reflective object container. Classes marked @Component, @Service or
 * @Configuration are scanned into a static name-to-class cache, and created objects go into a
 * static map keyed by class name. init fills the cache, running each @Bean method on the way, then
 * constructs every cached class not yet stored. construct resolves constructor arguments, and
 * Autowired fills fields and registers the finished object. Both maps are static, so the getBean
 * lookups see what any instance created; getBean only reads and never creates.
 */
package kd.ebg.receipt.common.utils;

import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.file.PropertiesUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

public class BeanFactory {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BeanFactory.class);
    private static Map<String, Object> container = Maps.newHashMapWithExpectedSize(16);
    /**
     * Names of classes the factory may build; a dependency is taken from the container only when
     * its type name is in here.
     */
    private static Map<String, Class> classCache = Maps.newHashMapWithExpectedSize(16);

    private static BeanFactory instance;

    /**
     * 单例模式。实例
     *
     * @return
     */
    public static synchronized BeanFactory getInstance() {
        if (instance == null) {
            instance = new BeanFactory();
        }
        return instance;
    }

    public void init() {
        //classCache缓存需要初始化的类
        Set<Class<?>> componentClassSet = ReflectUtil.getTypesAnnotatedWith(Component.class);
        intClassCache(componentClassSet);
        Set<Class<?>> serviceClassSet = ReflectUtil.getTypesAnnotatedWith(Service.class);
        intClassCache(serviceClassSet);
        Set<Class<?>> configClassSet = ReflectUtil.getTypesAnnotatedWith(Configuration.class);
        intClassCache(configClassSet);

        // 依次实例化缓存中的类，已在容器中的跳过
        for (Map.Entry entry : classCache.entrySet()) {
            try {
                String clazzName = (String) entry.getKey();
                //SchedulerFactoryBean不在此处实例化
                if (clazzName.equals("org.springframework.scheduling.quartz.SchedulerFactoryBean")) {
                    continue;
                }
                if (container.containsKey(clazzName)) {
                    continue;
                }
                // construct returns null on failure, so a failed class is stored as a null value
                // and its key still counts as present; one failure is logged and the loop goes on.
                container.put(clazzName, construct(classCache.get(clazzName)));
            } catch (Throwable e) {
                logger.error("Bean类缓存初始化异常", e);
            }

        }
    }

    /**
     * 获取需要初始化的Bean集合，处理注解有@Bean标签的方法,获取其返回值类，并缓存
     *
     * @param classSet
     */
    private void intClassCache(Set<Class<?>> classSet) {
        // Each class is cached before its @Bean methods run, so construct(c) below ends in
        // Autowired registering the configuration object, and later @Bean methods of the same
        // class reuse it.
        for (Class c : classSet) {
            classCache.put(c.getName(), c);
            Method[] methods = c.getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(org.springframework.context.annotation.Bean.class)) {
                    //获取参数注解，尤其是value
                    Parameter[] parameters = method.getParameters();
                    Object[] objs = new Object[parameters.length];
                    // Only @Value parameters are filled; any other argument is passed as null. A
                    // missing property makes requireNonNull throw outside the try below, and that
                    // exception propagates out of init.
                    for (int i = 0; i < parameters.length; i++) {
                        if (parameters[i].isAnnotationPresent(Value.class)) {
                            Value valueAnnoation = parameters[i].getAnnotation(Value.class);
                            String value = valueAnnoation.value();
                            Object propertiedValue = Objects.requireNonNull(PropertiesUtils.getValue(value, parameters[i].getType()));
                            objs[i] = propertiedValue;
                        }
                    }
                    try {
                        Class clz = method.getReturnType();
                        // The key is the declared return type, so a method declared to return an
                        // interface stores its object under the interface name.
                        classCache.put(clz.getName(), clz);
                        //执行@Bean方法，把返回值放入容器
                        Object implBean = method.invoke(construct(c), objs);
                        container.put(clz.getName(), implBean);
                    } catch (Throwable e) {
                        logger.error("Bean类缓存初始化异常", e);
                    }
                }
            }
        }
    }

    /**
     * 初始化Bean。 如果有@Autowired注解，再进行递归调用
     *
     * @param clazz
     * @return
     */
    public Object construct(Class clazz) {
        // Returns the stored object when there is one; otherwise each public constructor is used
        // in turn, so with several of them the object from the last one processed is returned. The
        // result is stored only through Autowired, and only when its class is cached. Any
        // Throwable, including exceptions rethrown from the initBean branch, is caught, logged and
        // turned into null.
        if (container.containsKey(clazz.getName())) {
            return container.get(clazz.getName());
        }
        Object bean = null;
        try {
            Constructor<?>[] constructors = clazz.getConstructors();
            for (Constructor constructor : constructors) {
                Parameter[] parameters = constructor.getParameters();
                Class<?>[] classTypes = constructor.getParameterTypes();
                if (classTypes.length == 0) {
                    if (Modifier.isAbstract(clazz.getModifiers())) {  //抽象类，不实例化
                        continue;
                    }
                    bean = clazz.newInstance();
                    Autowired(bean);
                    continue;
                } else {
                    Object[] objs = new Object[parameters.length];
                    for (int i = 0; i < parameters.length; i++) {
                        // Types under the egf prefix come from initBean; if the same type is also
                        // cached, the branch below overwrites that argument.
                        if (parameters[i].getType().getName().startsWith(PREFIX_EGF)) {
                            try {
                                objs[i] = initBean(parameters[i].getType());
                            } catch (Throwable t) {
                                throw EBExceiptionUtil.preCheckException(t);
                            }
                        }
                        // Remaining priority is cached class, then @Value property, then List of
                        // subtypes; a parameter matching none is passed as null.
                        if (classCache.containsKey(parameters[i].getType().getName())) {
                            if (!container.containsKey(parameters[i].getType().getName())) {
                                container.put(parameters[i].getType().getName(), construct(parameters[i].getType()));
                            }
                            objs[i] = container.get(parameters[i].getType().getName());
                        } else if (parameters[i].isAnnotationPresent(Value.class)) {
                            Value valueAnnoation = parameters[i].getAnnotation(Value.class);
                            String value = valueAnnoation.value();
                            Object propertiedValue = Objects.requireNonNull(PropertiesUtils.getValue(value, parameters[i].getType()));
                            objs[i] = propertiedValue;
                        } else if (List.class.isAssignableFrom(parameters[i].getType())) {
                            Parameter param = parameters[i];
                            ParameterizedType pt = (ParameterizedType) param.getParameterizedType();
                            Class clz = (Class) pt.getActualTypeArguments()[0];
                            List<Object> clzList = new ArrayList<>(16);
                            Set<Class<?>> clzImplSet = ReflectUtil.getSubTypesOf(clz);
                            if (clzImplSet != null) {
                                for (Class c : clzImplSet) {
                                    if (Modifier.isAbstract(c.getModifiers())) {  //抽象类，不实例化
                                        continue;
                                    }
                                    clzList.add(c.newInstance());
                                }
                            }
                            objs[i] = clzList;
                        }
                    }
                    bean = constructor.newInstance(objs);
                    Autowired(bean);
                }
            }
            return bean;
        } catch (Throwable e) {
            logger.error("Bean类缓存初始化异常", e);
            return null;
        }
    }

    /**
     * 如果有@Autowire注解
     * 则再扫描一次本类，如果是service或Component注解,则加量导container中
     *
     * @param bean 有@Autowire注解字段
     */
    public void Autowired(Object bean) {
        // Visits only fields declared by the object's own class. Cached types come from the
        // container and are built on demand, which can recurse into construct. Reflective failures
        // are printed and leave the field unchanged, while initBean failures and missing @Value
        // properties propagate to the caller.
        Field[] fields = bean.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Autowired.class)) {
                ReflectionUtils.makeAccessible(field);
                Class<?> fieldClazz = field.getType();
                if (List.class.isAssignableFrom(fieldClazz)) {
                    ParameterizedType pt = (ParameterizedType) field.getGenericType();
                    Class clz = (Class) pt.getActualTypeArguments()[0];
                    List<Object> clzList = new ArrayList<>(16);
                    Set<Class<?>> clzImplSet = ReflectUtil.getSubTypesOf(clz);
                    try {
                        if (clzImplSet != null) {
                            for (Class c : clzImplSet) {
                                if (Modifier.isAbstract(c.getModifiers())) {  //抽象类，不实例化
                                    continue;
                                }
                                clzList.add(c.newInstance());
                            }
                        }
                        field.set(bean, clzList);
                    } catch (Exception e) {
                        System.out.println(e.getCause());
                    }
                } else {
                    String clazzName = fieldClazz.getName();
                    if (clazzName.startsWith(PREFIX_EGF)) {
                        try {
                            field.set(bean, initBean(fieldClazz));
                        } catch (Throwable t) {
                            throw EBExceiptionUtil.preCheckException(t);
                        }
                    }
                    if (classCache.containsKey(clazzName)) {
                        if (!container.containsKey(clazzName)) {
                            container.put(clazzName, construct(fieldClazz));
                        }
                        try {
                            field.set(bean, container.get(clazzName));
                        } catch (Exception e) {
                            System.out.println(e.getCause());
                        }
                    }
                }
            } else if (field.isAnnotationPresent(Value.class)) {
                Value valueAnnoation = field.getAnnotation(Value.class);
                String value = valueAnnoation.value();
                Object propertiedValue = Objects.requireNonNull(PropertiesUtils.getValue(value, field.getType()));
                ReflectionUtils.makeAccessible(field);
                try {
                    field.set(bean, propertiedValue);
                } catch (IllegalAccessException e) {
                    System.out.println(e.getCause());
                }
            }
        }
        //扫描完毕后，把本文件加到注册
        if (classCache.containsKey(bean.getClass().getName()) && !container.containsKey(bean.getClass().getName())) {
            container.put(bean.getClass().getName(), bean);
        }
    }

    /**
     * 得到容器中的实例，不存在时创建并放入容器
     *
     * @param <T>          泛型
     * @param requiredType 指定类型
     * @return T 指定类型的实例
     */
    public static synchronized <T> T initBean(Class<T> requiredType) {
        // Uses the public no-arg constructor with no field injection, stores the result and
        // returns that same object on later calls; creation failures are wrapped as a service
        // exception.
        if (!container.containsKey(requiredType.getName())) {
            try {
                T t = requiredType.newInstance();
                container.put(requiredType.getName(), t);
                return t;
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        return (T) container.get(requiredType.getName());
    }

    /**
     * 获取实例
     *
     * @param requiredType 对象的.class类型
     * @param <T>          泛型，实例类型
     * @return 返回T类型的实例
     */
    public static <T> T getBean(Class<T> requiredType) {
        // Lookup only: null when nothing is stored under the class name, and also when a failed
        // construct stored null.
        if (container.containsKey(requiredType.getName())) {
            Object obj = container.get(requiredType.getName());
            return (T) obj;
        }
        return null;
    }

    /**
     * 获取实例
     *
     * @param beanName 需要获得实例类的名字
     * @param <T>      泛型，实例类型
     * @return 返回T类型的实例
     */
    public static <T> T getBean(String beanName) {
        // The cast is unchecked, so a stored object that is not a T fails with ClassCastException
        // where the caller uses the result.
        if (container.containsKey(beanName)) {
            Object obj = container.get(beanName);
            return (T) obj;
        }
        return null;
    }
    /**
     * Package prefix marking types that construct and Autowired obtain from initBean instead of
     * from the scanned cache.
     */
    static final String PREFIX_EGF = "kd.ebg.egf";
}
