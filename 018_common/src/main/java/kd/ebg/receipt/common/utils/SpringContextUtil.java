/*
 * Gives static bean lookup. It uses the Spring context captured when Spring builds this component,
 * and falls back to BeanFactory before that happens or outside Spring.
 */
package kd.ebg.receipt.common.utils;

import kd.ebg.egf.common.exception.EBServiceException;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SpringContextUtil {
    private static ApplicationContext applicationContext = null;

    /**
     * Constructor injection writes the shared static field, so the most recently constructed
     * instance decides which context is used.
     */
    public SpringContextUtil(ApplicationContext applicationContext) {
        SpringContextUtil.applicationContext = applicationContext;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String beanName) {
        if (applicationContext != null) {
            return (T) applicationContext.getBean(beanName);
        }
        return BeanFactory.getBean(beanName);
    }


    public static <T> T getBean(String beanName, Class<T> requiredType) {
        if (applicationContext != null) {
            return applicationContext.getBean(beanName, requiredType);
        }
        // The fallback ignores requiredType and looks the bean up by name only.
        return BeanFactory.getBean(beanName);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> requiredType) {
        if (applicationContext != null) {
            return applicationContext.getBean(requiredType);
        } else {
            T t = BeanFactory.getBean(requiredType);
            // Only types under kd.ebg.egf are created on demand when BeanFactory has none; if that
            // creation fails, null is returned.
            if (t == null && requiredType.getName().startsWith("kd.ebg.egf")) {
                try {
                    t = BeanFactory.initBean(requiredType);
                } catch (EBServiceException e) {
                    return null;
                }
            }
            return t;
        }
    }

}
