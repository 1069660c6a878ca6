package kd.ebg.egf.common.framework.bank.api;

/** Stand-in for EBG's detail sequence creator of a bank. */
public interface IBankDetailSeqIDCreator {
}
