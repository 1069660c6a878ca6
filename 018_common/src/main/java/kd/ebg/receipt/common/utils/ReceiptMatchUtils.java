/*
 * Works out which fields a bank's parsed receipt must contain for matching, and checks a receipt
 * against that set. selectMustFiledByBankVersion takes the bank's match rule, strips the base rule
 * and every default key, and adds the common keys that filterMustCommonByParserRegister derives
 * from the bank's file parser. That derived set is cached per account and bank version in a static
 * map shared by all callers. isDefectByMatchNo reports each required key whose JSON value is
 * absent, empty or "e".
 */
package kd.ebg.receipt.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;

public class ReceiptMatchUtils {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptMatchUtils.class);
    /**
     * Keys follow account-version-common; entries are never removed in this class.
     */
    public static Map<String, Map<String, String>> bankVersionCommonParams = Maps.newHashMapWithExpectedSize(16);

    private static ReceiptMatchUtils instance;

    /**
     * 单例模式。实例
     *
     * @return
     */
    public static synchronized ReceiptMatchUtils getInstance() {
        if (instance == null) {
            instance = new ReceiptMatchUtils();
        }
        return instance;
    }

    //用于校验回单中必填的字段是否缺失，如果缺失返回缺失信息，否则返回null
    public String isDefectByMatchNo(String jsonStr, Map<String, String> receiptParamsMap) {
        // Only the keys of receiptParamsMap are checked; its values are ignored. Example: for
        // {"amount":"e","cdFlag":"D"} and the keys amount and cdFlag, only amount is reported,
        // giving one message. With no gaps the method returns null, not an empty string.
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        StringBuilder defectMsg = new StringBuilder();
        for (Map.Entry<String, String> entry : receiptParamsMap.entrySet()) {
            String key = entry.getKey();
            if (jsonObject.containsKey(key) && !StringUtils.isEmpty(jsonObject.getString(key)) && !Objects.equals("e", jsonObject.getString(key))) {
                continue;
            }
            defectMsg.append(String.format(ResManager.loadKDString("字段：{%s}的值缺失;", "ReceiptMatchUtils_1", "ebg-receipt-common", new Object[0]), key));
        }
        if (defectMsg.length() > 0) {
            return defectMsg.toString();
        }
        return null;
    }

    public Map<String, String> filterMustCommonByParserRegister(String bankVersion) {
        // Example: account A1 and version V1 give the key A1-V1-common; a stored null value counts
        // as a miss and is recomputed.
        String key = String.format("%s-%s-common", RequestContext.get().getAccountId(), bankVersion);
        if (bankVersionCommonParams.containsKey(key) && bankVersionCommonParams.get(key) != null) {
            return bankVersionCommonParams.get(key);
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(6);
        // Default key 5 is always required. Keys 3, 4 and 1 are added when getAmount, getCdFlag
        // and getOppAccNo return something other than "e", and also when the getter throws.
        result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5]);
        FileParserRegister fileParserRegister = SpringContextUtil.getBean(FileParserRegister.class);
        // If getFileInfo returns null, each getter call below throws, is caught, and all three
        // optional keys are added.
        IFileInfo iFileInfo = fileParserRegister.getFileInfo(bankVersion, "xxx.pfd");
        try {
            String value = iFileInfo.getAmount();
            if (!Objects.equals(value, "e")) {
                result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3]);
            }
        } catch (Exception e) {
            logger.error("解析金额字段错误：" + e.getMessage(), e);
            result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3]);
        }

        try {
            String value = iFileInfo.getCdFlag();
            if (!Objects.equals(value, "e")) {
                result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4]);
            }
        } catch (Exception e) {
            logger.error("解析金额字段错误：" + e.getMessage(), e);
            result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4]);
        }
        try {
            String value = iFileInfo.getOppAccNo();
            if (!Objects.equals(value, "e")) {
                result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1]);
            }
        } catch (Exception e) {
            logger.error("解析金额字段错误：" + e.getMessage(), e);
            result.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1]);
        }

        // The cached map itself is returned, so a caller that modifies it changes the result later
        // callers get for the same key.
        bankVersionCommonParams.put(key, result);
        return result;
    }


    public Map<String, String> selectMustFiledByBankVersion(String bankVersion) {
        // The map from MatchRule is edited through this reference: baseMatchRule and every default
        // key are removed, so default keys reach the result only through the parser-derived set
        // added afterwards.
        Map<String, String> matchRule = MatchRule.getInstance().getReceiptMatchRule(bankVersion);
        matchRule.remove("baseMatchRule");
        for (String key : CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) {
            matchRule.remove(key);
        }

        Map<String, String> commonByParserRegister = filterMustCommonByParserRegister(bankVersion);
        matchRule.putAll(commonByParserRegister);
        return matchRule;
    }
}
