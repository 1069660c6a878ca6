/*
 * Declares the receipt module's system-wide switches and lists as shared PropertyConfigItem
 * constants, and groups them into one PropertyConfig registered as a Spring component under the ID
 * "common_business". Each item is built once at class load from a key, a multilingual name and
 * description, optional source values and defaults, and a minimum and maximum count of values.
 * getAllPropertyConfigItems hands all seven items to the PropertyConfig consumer. The static
 * helpers at the bottom read current values back through the same constants, so callers can query
 * a setting without holding the bean.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

import org.springframework.stereotype.Component;

@Component
public class SystemPropertyConfig implements PropertyConfig {

    //IP匹配方式，用来区分白名单，黑名单
    public final static String METHOD_MATCHING = "MATCHING";
    public final static String METHOD_FILTERING = "FILTERING";

    //支付通道和非支付通道的配置项目
    public final static PropertyConfigItem PAYMENT_ALLOW =
            PropertyConfigItem.builder()
                    .key("payment_allow")
                    .mlName(new MultiLangEnumBridge("支付通道开关", "SystemPropertyConfig_0", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'开'时,支付通道开放.配置为'关'时,支付通道关闭.", "SystemPropertyConfig_1", "ebg-receipt-common")))
                    .mlSourceNames(PropertyConfig.mlOnOffCN)
                    .sourceValues(PropertyConfig.onOffEN)
                    .defaultValues(PropertyConfig.defaultOn)
                    .minValueNum(1).maxValueNum(1)
                    .checkers(Lists.newArrayList(onOffChecker))
                    .build();

    /**
     * Mirrors PAYMENT_ALLOW for every non-payment channel: exactly one value from the on/off
     * source list, default on, checked by onOffChecker.
     */
    public final static PropertyConfigItem NOT_PAYMENT_ALLOW =
            PropertyConfigItem.builder()
                    .key("not_payment_allow")
                    .mlName(new MultiLangEnumBridge("非支付通道开关", "SystemPropertyConfig_2", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'开'时,其他通道开放.配置为'关'时,其他通道关闭.", "SystemPropertyConfig_3", "ebg-receipt-common")))
                    .mlSourceNames(PropertyConfig.mlOnOffCN)
                    .sourceValues(PropertyConfig.onOffEN)
                    .defaultValues(PropertyConfig.defaultOn)
                    .minValueNum(1).maxValueNum(1)
                    .checkers(Lists.newArrayList(onOffChecker))
                    .build();

    /**
     * Takes one on/off value like the channel switches, but defaults to off, so data center
     * checking stays disabled until it is configured.
     */
    public final static PropertyConfigItem DATECENTER_CHECK =
            PropertyConfigItem.builder()
                    .key("datecenter_check")
                    .mlName(new MultiLangEnumBridge("数据中心校验", "SystemPropertyConfig_4", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置为'开'时,校验请求的数据中心来源.配置为'关'时,不校验.", "SystemPropertyConfig_5", "ebg-receipt-common")))
                    .mlSourceNames(PropertyConfig.mlOnOffCN)
                    .sourceValues(PropertyConfig.onOffEN)
                    .defaultValues(PropertyConfig.defaultOff)
                    .minValueNum(1).maxValueNum(1)
                    .checkers(Lists.newArrayList(onOffChecker))
                    .build();

    /**
     * Exactly one of METHOD_MATCHING or METHOD_FILTERING, defaulting to MATCHING; unlike the
     * on/off items, no checker is attached.
     */
    public final static PropertyConfigItem ACCESS_MATCHING_METHOD =
            PropertyConfigItem.builder()
                    .key("access_matching_method")
                    .mlName(new MultiLangEnumBridge("过滤IP的规则", "SystemPropertyConfig_6", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                            "过滤IP的规则，白名单表示仅列表中的IP可以访问，黑名单表示列表中的IP不可以访问。", "SystemPropertyConfig_7", "ebg-receipt-common")))
                    .mlSourceNames(
                            Lists.newArrayList(new MultiLangEnumBridge("白名单", "SystemPropertyConfig_8", "ebg-receipt-common"), new MultiLangEnumBridge("黑名单", "SystemPropertyConfig_9", "ebg-receipt-common")))
                    .sourceValues(Lists.newArrayList(METHOD_MATCHING, METHOD_FILTERING))
                    .defaultValues(Lists.newArrayList(METHOD_MATCHING))
                    .minValueNum(1).maxValueNum(1)
                    .build();
    /**
     * Free-text list of zero to twenty entries with no source values, defaults or checkers, so an
     * empty list is valid.
     */
    public final static PropertyConfigItem ACCESS_MATCHING_LIST =
            PropertyConfigItem.builder()
                    .key("access_matching_list")
                    .mlName(new MultiLangEnumBridge("过滤IP列表", "SystemPropertyConfig_10", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                            "设置要过滤使用的IP地址，如果要输入多个IP请用;或者换行。支持* 匹配，例如：192.168.*.1,如果要匹配区间，可以 172.17.5-6.31", "SystemPropertyConfig_11", "ebg-receipt-common")))
                    .minValueNum(0).maxValueNum(20)
                    .build();
    /**
     * Same zero-to-twenty free-text shape as the IP list; it is read together with the on/off item
     * DATECENTER_CHECK.
     */
    public final static PropertyConfigItem DATACENTER_LIST =
            PropertyConfigItem.builder()
                    .key("datacenter_list")
                    .mlName(new MultiLangEnumBridge("允许的数据中心列表（账套id）", "SystemPropertyConfig_12", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                            "在列表中的数据中心才允许做业务，多个请换行", "SystemPropertyConfig_13", "ebg-receipt-common")))
                    .minValueNum(0).maxValueNum(20)
                    .build();
    /**
     * Same free-text shape; its entries are read back through getQueryDetailList, which drops the
     * empty ones.
     */
    public final static PropertyConfigItem QUERYDETAIL_LIST =
            PropertyConfigItem.builder()
                    .key("querydetail_list")
                    .mlName(new MultiLangEnumBridge("允许查询交易明细的银行账号", "SystemPropertyConfig_14", "ebg-receipt-common"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                            "允许查询交易明细的银行账号，多个请换行", "SystemPropertyConfig_15", "ebg-receipt-common")))
                    .minValueNum(0).maxValueNum(20)
                    .build();


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Builds a new list on every call, holding seven items in this order; the items inside it
        // are the shared static constants.
        return Lists.newArrayList(
                PAYMENT_ALLOW, NOT_PAYMENT_ALLOW,
                ACCESS_MATCHING_METHOD, ACCESS_MATCHING_LIST,
                //数据中心配置
                DATACENTER_LIST, DATECENTER_CHECK,
                //交易明细配置
                QUERYDETAIL_LIST
        );
    }

    /**
     * 获得配置ID
     */
    @Override
    public String getPropertyConfigID() {
        return "common_business";
    }

    /**
     * 获得配置属性
     */
    @Override
    public PropertyName getPropertyName() {
        return PropertyName.SYSTEM;
    }

    /**
     * 获得配置名称
     */
    @Override
    public String getConfigName() {
        return ResManager.loadKDString("系统配置", "SystemPropertyConfig_16", "ebg-receipt-common");
    }

    /**
     * 获得配置描述信息
     */
    @Override
    public String getConfigDesc() {
        // Uses the same resource key as getConfigName, so the name and the description always show
        // the same text.
        return ResManager.loadKDString("系统配置", "SystemPropertyConfig_16", "ebg-receipt-common");
    }

    public static boolean allowPay() {
        // Delegates to the item's boolean conversion of its current on/off value; allowOtherBiz
        // and isDatacenterCheckOpen work the same way.
        return PAYMENT_ALLOW.getCurrentValueAsBoolean();
    }

    public static boolean allowOtherBiz() {
        return NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
    }

    public static boolean isMatchingMode() {
        // Case-insensitive, so a stored "matching" counts as matching mode; "FILTERING" gives
        // false, and so does a null current value, because equalsIgnoreCase(null) returns false.
        return METHOD_MATCHING.equalsIgnoreCase(ACCESS_MATCHING_METHOD.getCurrentValue());
    }

    public static List<String> getConfigIpList() {
        // Returns the item's current values as they are, with no filtering, unlike
        // getQueryDetailList.
        return ACCESS_MATCHING_LIST.getCurrentValues();
    }

    public static boolean isDatacenterCheckOpen() {
        return DATECENTER_CHECK.getCurrentValueAsBoolean();
    }

    public static List<String> getDatacenterList() {
        // Returns the data center entries unfiltered, so blank lines in the configured list reach
        // the caller.
        return DATACENTER_LIST.getCurrentValues();
    }

    public static List<String> getQueryDetailList() {
        List<String> detailAccNoItems
                = new ArrayList<String>(16);
        // Reads the current list once, then copies from it into a new list, so the caller may
        // change the result without touching the item.
        List<String> items = QUERYDETAIL_LIST.getCurrentValues();
        for (int i = 0; i < items.size(); i++) {
            // Drops entries that StringUtils.isEmpty reports as empty; for example, ["6222", "",
            // "6228"] yields ["6222", "6228"].
            if (!StringUtils.isEmpty(items.get(i))) {
                detailAccNoItems.add(items.get(i));
            }
        }
        // The returned list keeps the configured order and may be empty when nothing is set.
        return detailAccNoItems;
    }
}
