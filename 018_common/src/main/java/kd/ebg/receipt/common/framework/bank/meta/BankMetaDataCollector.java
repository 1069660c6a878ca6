/*
 * Contract through which a bank version describes itself: its version info, login settings,
 * service and sequence ID creator classes, and its property config. The abstract methods must be
 * implemented by each version. The defaults supply empty or fixed answers for the optional parts,
 * such as extra configs, display flags and detail matching rules, and an implementation overrides
 * only what differs.
 */
package kd.ebg.receipt.common.framework.bank.meta;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public interface BankMetaDataCollector {
    /**
     * 版本信息
     */
    BankVersionMetaInfo getBankVersionMetaInfo();

    /**
     * 登录信息
     */
    List<BankLoginConfig> getBankLoginConfig();

    /**
     * 其他配置信息
     */
    default List<BankConfig> getBankConfig(){
        // Returns a new empty list on each call, so a caller may add to it without touching any
        // shared state.
        return Lists.newArrayList();
    };

    /**
     * 请求报文体处理类
     */
    List<Class<? extends IBankService>> getBizImplClasses();

    /**
     * 交易流水号生成类
     */
    List<Class<? extends IBankBatchSeqIDCreator> > getBatchSeqIDClasses();

    /**
     * 交易明细流水号生成类
     */
    List<Class<? extends IBankDetailSeqIDCreator> > getDetailSeqIDClasses();

    /**
     * 客户配置信息
     */
    BankPropertyConfig getPropertyConfig();

    /**
     * 版本扩展信息
     */
    default List<BankVersionMetaInfo> getBankVersionExtMetaInfos() {
        // The default is null rather than an empty list, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * 返回在集中平台是否展示的标识
     * 默认 false
     * 需要在集中平台上显示的产品改为true
     */
    default boolean showInJdy() {
        return false;
    }

    /**
     * 返回在产品界面是否展示的标识
     * 默认 true
     */
    default boolean showAchieveWay() {
        return true;
    }

    /**
     * 返回该产品是否支持当天回单配置
     * 默认不支持
     * 支持改为true
     */
    default boolean isSupportTodayReceipt() {
        return false;
    }

    /**
     * 明细流水规则，返回的map，key为业务类型，value为规则映射（key为标准名称，value为银企联流水列名称）
     * @return map
     */
    default Map<String, Map<String, String>> getDetailNoRule() {
        // Every name in the shared default key array maps to itself; for example, keys p and q
        // give {p=p, q=q}.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(8);
        for (String name : CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) {
            ruleMap.put(name, name);
        }
        // Both business types get the same map instance, so a change made through one key is also
        // seen through the other.
        result.put("trade_default", ruleMap);
        result.put("receipt_default", ruleMap);
        return result;
    }
}
