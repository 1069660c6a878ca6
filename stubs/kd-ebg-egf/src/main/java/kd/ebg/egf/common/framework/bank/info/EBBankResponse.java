package kd.ebg.egf.common.framework.bank.info;

/** Stand-in for a response of a bank business interface. */
public class EBBankResponse {
}
