/*
 * Builds a request from a DTO, parses reply text, then turns the parsed reply into a result.
 */
package kd.ebg.receipt.banks.bsz.dc.service.receipt.api.interfaces;

public interface IMiniService<S, R, T, P> {
    S getSendRoot(T requestDTO) throws Exception;

    R getrecvRoot(String str);

    String getTransCode();

    P recvStrategy(R r, T requestDTO) throws Exception;
}
