package kd.ebg.egf.common.framework.bank.api;

/** Stand-in for EBG's bank business interface: a request in, a response out, and whether it applies. */
public interface IBankService<REQ, RESP, MATCH> {
    RESP doBiz(REQ request);

    boolean match(MATCH request);

    String getBizCode();

    String getBizDesc();

    String getDeveloper();
}
