package kd.ebg.egf.common.framework.bank.api;

/** Stand-in for EBG's description of a bank business interface. */
public interface IBankServiceDesc {
    String getBizCode();

    String getBizDesc();

    String getDeveloper();
}
