package kd.ebg.egf.common.cache;

/** Stand-in for EBG's constants: the parameters that a receipt-to-detail match rule can use. */
public class CosmicConstants {
    public static final String[] DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY =
            {"accNo", "oppAccNo", "transDate", "amount", "cdFlag", "receiptNo"};
}
