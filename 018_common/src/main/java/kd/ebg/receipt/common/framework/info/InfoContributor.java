package kd.ebg.receipt.common.framework.info;

/**
 * Implementations add named details to the shared Info.Builder.
 */
public interface InfoContributor {

	/**
	 * Contribute to the {@link Info.Builder}.
	 * @param builder the builder
	 */
	void contribute(Info.Builder builder);

}
