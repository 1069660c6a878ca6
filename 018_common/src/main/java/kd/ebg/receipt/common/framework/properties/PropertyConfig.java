/*
 * Defines a group of property items: each implementation supplies its items, a group ID, a
 * PropertyName category and display texts. GlobalPropertyConfig binds the items to the group and
 * keys stored values by the group's ID and category. Shared option lists, default lists, regex
 * patterns and ready-made checkers are building blocks for declaring items.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 属性配置：每一个该接口的实现表示一组属性
 */
public interface PropertyConfig {

    /**
     * The single-argument lookups in GlobalPropertyConfig reject a group ID equal to this flag in
     * any case, so such groups are read only with an explicit objectID.
     */
    String SPECIAL_OBJECT_ID_FLAG = "NAN";

    /**
     * The label pairs come in both orders, so an item can list either choice first.
     */
    List<String> trueFalseCN = Lists.newArrayList(
            ResManager.loadKDString("是", "PropertyConfig_0", "ebg-receipt-common", new Object[0]),
            ResManager.loadKDString("否", "PropertyConfig_1", "ebg-receipt-common", new Object[0]));
    List<String> falseTrueCN = Lists.newArrayList(
            ResManager.loadKDString("否", "PropertyConfig_1", "ebg-receipt-common", new Object[0]),
            ResManager.loadKDString("是", "PropertyConfig_0", "ebg-receipt-common", new Object[0]));
    List<String> trueFalseEN = Lists.newArrayList("true", "false");
    List<String> falseTrueEN = Lists.newArrayList("false", "true");
    List<String> onOffCN = Lists.newArrayList(ResManager.loadKDString("开", "PropertyConfig_2", "ebg-receipt-common", new Object[0]),
            ResManager.loadKDString("关", "PropertyConfig_3", "ebg-receipt-common", new Object[0]));
    List<String> offOnCN = Lists.newArrayList(ResManager.loadKDString("关", "PropertyConfig_3", "ebg-receipt-common", new Object[0]),
            ResManager.loadKDString("开", "PropertyConfig_2", "ebg-receipt-common", new Object[0]));

    List<String> onOffEN = Lists.newArrayList("on", "off");
    List<String> offOnEN = Lists.newArrayList("off", "on");

    List<MultiLangEnumBridge> mlTrueFalseCN = Lists.newArrayList(
            new MultiLangEnumBridge("是", "PropertyConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("否", "PropertyConfig_1", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlFalseTrueCN = Lists.newArrayList(
            new MultiLangEnumBridge("否", "PropertyConfig_1", "ebg-aqap-common"),
            new MultiLangEnumBridge("是", "PropertyConfig_0", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlOnOffCN = Lists.newArrayList(new MultiLangEnumBridge("开", "PropertyConfig_2", "ebg-aqap-common"),
            new MultiLangEnumBridge("关", "PropertyConfig_3", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlOffOnCN = Lists.newArrayList(new MultiLangEnumBridge("关", "PropertyConfig_3", "ebg-aqap-common"),
            new MultiLangEnumBridge("开", "PropertyConfig_2", "ebg-aqap-common"));

    /**
     * One-element lists meant as an item's defaults, which the value accessors return when nothing
     * is stored.
     */
    List<String> defaultTrue = Lists.newArrayList("true");
    List<String> defaultFalse = Lists.newArrayList("false");
    List<String> defaultOn = Lists.newArrayList("on");
    List<String> defaultOff = Lists.newArrayList("off");

    //值校验用的正则
    Pattern positiveIntegerPattern = Pattern.compile("^[1-9][0-9]*");
    Pattern decimalWith2Pattern = Pattern.compile("^[0-9]+(.[0-9]{2})?$");
    /**
     * Needs digits, a dot and exactly two more digits: "10.50" matches, while "10" and "10.5" do
     * not.
     */
    Pattern decimalWith2PatternStrict = Pattern.compile("^[0-9]+(\\.[0-9]{2}){1}$");

    //常用的值检查器
    PropertyChecker trueFalseChecker = trueFalseEN::contains;
    /**
     * Membership is case-sensitive: "true" and "on" pass, while "TRUE" and "On" fail.
     */
    PropertyChecker onOffChecker = onOffEN::contains;
    /**
     * matches() must cover the whole string, so "12" passes while "0" and "012" fail.
     */
    PropertyChecker positiveIntegerChecker = value ->
            positiveIntegerPattern.matcher(value).matches();
    PropertyChecker decimalWith2Strict = value -> decimalWith2PatternStrict.matcher(value).matches();
    PropertyChecker notNull = StrUtil::isNotBlank;

    /**
     * Length 6 accepts "123456" and rejects "12345". The pattern is compiled once per call and
     * reused by the returned checker.
     */
    default PropertyChecker getNumberCheckerByLength(int length) {
        Pattern pattern = Pattern.compile("^\\d{" + length + "}$");
        return x -> pattern.matcher(x).matches();
    }

    /**
     * Both bounds are inclusive: (4, 6) accepts strings of 4 to 6 digits.
     */
    default PropertyChecker getNumberCheckerByLength(int minLength, int maxLength) {
        Pattern pattern = Pattern.compile("^\\d{" + minLength + "," + maxLength + "}$");
        return x -> pattern.matcher(x).matches();
    }


    /**
     * 如果想扩展业务类属性，需要
     * 1、重写该函数；
     * 2、将该类放入Spring上下文中
     *
     * @return 所有的属性配置项
     */
    List<PropertyConfigItem> getAllPropertyConfigItems();

    // 每组属性的唯一标识
    String getPropertyConfigID();

    /**
     * The constant's name becomes the object name in lookup keys, except in the "common_business"
     * group.
     */
    PropertyName getPropertyName();

    String getConfigName();

    String getConfigDesc();

}
