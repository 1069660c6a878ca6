package kd.ebg.egf.common.framework.bank.api;

/** Stand-in for EBG's batch sequence creator of a bank. */
public interface IBankBatchSeqIDCreator {
}
