package kd.ebg.egf.common.cache;

/** Stand-in for EBG's constants: the parameters of the default receipt-to-detail match rule, in its order. */
public class CosmicConstants {
    public static final String[] DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY =
            {"accNo", "oppAccNo", "transDate", "Amount", "cdFlag", "serialNo"};
}
