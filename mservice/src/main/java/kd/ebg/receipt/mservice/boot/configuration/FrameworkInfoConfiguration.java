/*
 * Spring configuration that gathers framework details from the injected FrameworkInfoContributor
 * into an Info.Builder and serialises them to JSON under one fixed key. frameworkInfoToMap
 * rebuilds the map on each call and caches it in a field, and getFrameworkInfoMap returns that
 * cached map, which is null until frameworkInfoToMap has run once.
 */
package kd.ebg.receipt.mservice.boot.configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;

import java.util.Map;

import kd.ebg.receipt.common.framework.info.FrameworkInfoContributor;
import kd.ebg.receipt.common.framework.info.Info;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 框架信息配置：银行、银行版本、业务接口、属性配置与前置机登录配置，以 JSON 形式提供给页面
 */
@Configuration
public class FrameworkInfoConfiguration {

    public static final String FRAMEWORK_INFOS_KEY = "eb_frameworkInfos_receipt";

    @Autowired
    private FrameworkInfoContributor frameworkInfoContributor;

    /**
     * Volatile so that other threads read the newest map once frameworkInfoToMap has assigned it.
     */
    private volatile Map<String, String> frameworkInfoMap;

    public Map<String, String> getFrameworkInfoMap() {
        return frameworkInfoMap;
    }

    public Map<String, String> frameworkInfoToMap() {
        Info.Builder builder = new Info.Builder();
        frameworkInfoContributor.contribute(builder);
        // Sized for one entry, the only key this map holds.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(1);
        // DisableCircularReferenceDetect makes fastjson write repeated objects out in full instead
        // of as $ref references.
        map.put(FRAMEWORK_INFOS_KEY, JSON.toJSONString(builder.build().getDetails(), SerializerFeature.DisableCircularReferenceDetect));
        // The map is fully filled before it is published to the shared field.
        frameworkInfoMap = map;
        return map;
    }
}
