/*
 * Reports whether the active Spring profiles include prod or test.
 */
package kd.ebg.receipt.common.framework.utils;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class EBEnvironmentAware {
    public final static String CLUSTER = "cluster";
    public final static String SINGLE = "single";
    public final static String TEST = "test";
    public final static String DEV = "dev";
    public final static String PROD = "prod";

    @Autowired
    private Environment environment;


    public boolean inProduct(){
        // Without an injected Environment the bean counts as production, so inProduct returns true
        // while inTest below returns false.
        if(environment == null) {
            return true;
        } else {
            // Profiles are matched exactly and case-sensitively, so "prod" counts but "PROD" does
            // not.
            return Arrays.asList(environment.getActiveProfiles()).contains(PROD);
        }
    }

    public boolean inTest(){
        if(environment == null) {
            return false;
        } else {
            return Arrays.asList(environment.getActiveProfiles()).contains(TEST);
        }
    }

}
