/*
 * Builds match numbers that pair bank trade details with receipts by joining chosen field values
 * with hyphens. Raw bank data is first flattened to a JSON object of field name to text, either
 * from the children of an XML element or from two delimited strings. getTradeMatchNo and
 * getReceiptMatchNo then load a rule map for the current bank version, replace each rule key's
 * value with the JSON field it names, and join the values listed in the map's baseMatchRule entry.
 * The rule map starts from the bank collector's default and is overridden by a stored "define"
 * rule and its parameter rows.
 */
package kd.ebg.receipt.common.framework.match;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;

import org.jdom2.Element;

public class MatchRule {


    /**
     * Rule header entity; the row numbered "define" for a bank_version supplies match_rule and an
     * id that parameter rows point to through ref_id.
     */
    private  static final String entity = "receipt_bd_match_rule";
    private static final String properties = "id,number,name,match_rule,bank_version";
    private static final String match_param_entity = "receipt_bd_match_param";
    private  static final String match_param_properties = "number,name,detail_param,receipt_param,ref_id";
    private static  MatchRule instance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls create one instance.
     */
    public synchronized static MatchRule getInstance() {
        if (instance == null) {
            instance = new MatchRule();
        }
        return instance;
    }



    /**
     * Each child's name maps to its trimmed text. getChildTextTrim looks up by name, so children
     * sharing a name all get the first such child's text; a null element gives an empty map.
     */
    public String getDetailJsonWithStructuredData(Element element){
        Map<String,String> jsonMap = Maps.newHashMapWithExpectedSize(8);
        if(element!=null){
            List children = element.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Element node = (Element) children.get(i);
                jsonMap.put(node.getName(), element.getChildTextTrim(node.getName()));
            }
        }
        return JsonUtil.toJson(jsonMap);
    }

    /**
     * Pairs names and values by position: base "a,b,c" and content "1,2" with spliter "," give
     * {a:1, b:2, c:""}. Values past the last name are dropped, and String.split drops trailing
     * empties, so missing values become "". spliter is a regular expression, so a pipe must be
     * passed as "\\|".
     */
    public String getDetailJsonWithNonStructuredData(String base,String content,String spliter){
        Map<String,String> jsonMap = Maps.newHashMapWithExpectedSize(8);
        if(EBGStringUtils.isNotEmpty(base) && EBGStringUtils.isNotEmpty(content)){
            String[] BaseAttr = base.split(spliter);
            String[] items = content.split(spliter);
            for(int i=0;i< BaseAttr.length;i++){
                jsonMap.put(BaseAttr[i], i < items.length ? items[i] : "");
            }

        }
        return JsonUtil.toJson(jsonMap);
    }

    public String getTradeMatchNo(String accNo,String transDate,String jsonStr){

        // Needs a thread EBContext; unlike initMDC there is no null check here.
        String bankVersionId = EBContext.getContext().getBankVersionID();
        Map<String,String> matchRuleMap = getTradeDetailMatchRule(bankVersionId);

        Map<String,String> jsonMap = (Map<String,String>) JsonUtil.fromJson(jsonStr,Map.class);

        // Fills every rule key except baseMatchRule: accNo and transDate take the arguments,
        // others take the JSON field named by their value, or "e" when absent. Each put replaces
        // an existing key's value. Example: oppAccNo→OppAcc, Amount→amt, cdFlag→dc, serialNo→seq
        // with JSON {OppAcc:622, amt:10.00}, accNo "A1" and transDate "T" give 622, 10.00, e and
        // e.
        for(Map.Entry<String, String> entry:matchRuleMap.entrySet()){

            if(entry.getKey().equals("accNo")){
                matchRuleMap.put(entry.getKey(),accNo);
                continue;
            } else if (entry.getKey().equals("transDate")){
                matchRuleMap.put(entry.getKey(),transDate);
                continue;
            } else if (entry.getKey().equals("baseMatchRule")){
                continue;
            }

            if (jsonMap.containsKey(entry.getValue())){
                matchRuleMap.put(entry.getKey(), jsonMap.get(entry.getValue()));
            } else {
                matchRuleMap.put(entry.getKey(), "e");
            }
        }

        StringBuilder receiptNo = new StringBuilder();
        String baseMatchRule = matchRuleMap.get("baseMatchRule");
        if(EBGStringUtils.isNotEmpty(baseMatchRule)){
            // Keys named in the rule but missing from the map, or holding null or empty values,
            // become "e"; with the default rule the example yields "A1-622-T-10.00-e-e".
            String[] baseMatchRules = baseMatchRule.split("-");

            for (String item : baseMatchRules) {
                String value = matchRuleMap.get(item);
                if(StringUtils.isEmpty(value)){
                    value = "e";
                }
                receiptNo.append(value).append("-");
            }
            // Drops the trailing hyphen; an empty or null baseMatchRule skips this and returns an
            // empty string.
            String receiptNoStr = receiptNo.substring(0, receiptNo.length() - 1);
            return receiptNoStr;
        }
        return receiptNo.toString();
    }

    /**
     * Same steps as getTradeMatchNo, but with the receipt rule map, whose field names come from
     * receipt_param rather than detail_param.
     */
    public String getReceiptMatchNo(String accNo,String transDate,String jsonStr){

        String bankVersionId = EBContext.getContext().getBankVersionID();
        Map<String,String> matchRuleMap = getReceiptMatchRule(bankVersionId);

        Map<String,String> jsonMap = (Map<String,String>) JsonUtil.fromJson(jsonStr,Map.class);

        for(Map.Entry<String, String> entry:matchRuleMap.entrySet()){

            if(entry.getKey().equals("accNo")){
                matchRuleMap.put(entry.getKey(),accNo);
                continue;
            } else if (entry.getKey().equals("transDate")){
                matchRuleMap.put(entry.getKey(),transDate);
                continue;
            } else if (entry.getKey().equals("baseMatchRule")){
                continue;
            }

            if (jsonMap.containsKey(entry.getValue())){
                matchRuleMap.put(entry.getKey(), jsonMap.get(entry.getValue()));
            } else {
                matchRuleMap.put(entry.getKey(), "e");
            }
        }

        StringBuilder receiptNo = new StringBuilder();
        String baseMatchRule = matchRuleMap.get("baseMatchRule");
        if(EBGStringUtils.isNotEmpty(baseMatchRule)){
            String[] baseMatchRules = baseMatchRule.split("-");

            for (String item : baseMatchRules) {
                String value = matchRuleMap.get(item);
                if(StringUtils.isEmpty(value)){
                    value = "e";
                }
                receiptNo.append(value).append("-");
            }
            String receiptNoStr = receiptNo.substring(0, receiptNo.length() - 1);
            return receiptNoStr;
        }
        return receiptNo.toString();
    }

    private Map<String,String>  getTradeDetailMatchRule(String bankVersion){

        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl( bankVersion);
        Map<String, String> matchRuleMap = (Map<String, String>) impl.getDetailNoRule().get("trade_default");

        // Fallback order used when no define row exists for this bank version.
        String baseMatchRule = "accNo-oppAccNo-transDate-Amount-cdFlag-serialNo";

        QFilter filter = QFilter.of("bank_version=? and number=?", new Object[]{bankVersion,"define"});

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity, properties, filter.toArray());

        if(dynamicObject!=null){
            String refId = dynamicObject.getString("id");
            // A define row's match_rule replaces the fallback even when empty, which makes the
            // match number an empty string.
            baseMatchRule = dynamicObject.getString("match_rule");

            filter = QFilter.of("ref_id = ?", new Object[]{refId});
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(match_param_entity, match_param_properties, filter.toArray());
            if(dynamicObjects!=null && dynamicObjects.length>0){
                for(int i=0;i<dynamicObjects.length;i++){
                    // Each parameter row adds or overrides a rule key: number is the key,
                    // detail_param the JSON field name to read.
                    String matchParam = dynamicObjects[i].getString("number");
                    String detailParam = dynamicObjects[i].getString("detail_param");
                    matchRuleMap.put(matchParam,detailParam);
                }
            }
        }
        // Stored under a reserved key that the match number methods skip while filling and read
        // afterwards.
        matchRuleMap.put("baseMatchRule",baseMatchRule);
        return matchRuleMap;

    }

    public Map<String,String>  getReceiptMatchRule(String bankVersion){

        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl( bankVersion);
        Map<String, String> matchRuleMap = (Map<String, String>) impl.getDetailNoRule().get("receipt_default");

        String baseMatchRule = "accNo-oppAccNo-transDate-Amount-cdFlag-serialNo";

        QFilter filter = QFilter.of("bank_version=? and number=?", new Object[]{bankVersion,"define"});

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity, properties, filter.toArray());

        if(dynamicObject!=null){
            String refId = dynamicObject.getString("id");
            baseMatchRule = dynamicObject.getString("match_rule");

            filter = QFilter.of("ref_id = ?", new Object[]{refId});
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(match_param_entity, match_param_properties, filter.toArray());
            if(dynamicObjects!=null && dynamicObjects.length>0){
                for(int i=0;i<dynamicObjects.length;i++){
                    String matchParam = dynamicObjects[i].getString("number");
                    String detailParam = dynamicObjects[i].getString("receipt_param");
                    matchRuleMap.put(matchParam,detailParam);
                }
            }
        }
        matchRuleMap.put("baseMatchRule",baseMatchRule);
        return matchRuleMap;

    }
}
