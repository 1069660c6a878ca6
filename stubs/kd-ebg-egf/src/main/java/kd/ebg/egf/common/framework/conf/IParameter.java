package kd.ebg.egf.common.framework.conf;

/** Stand-in for EBG's bank login parameters of the current request. */
public interface IParameter {
    String getBankParameter(String bankConfigId);
}
