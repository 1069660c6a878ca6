package kd.ebg.egf.common.model.data;

import java.util.List;

/** Stand-in for a page of query results. */
public interface Page<T> {
    List<T> getContent();

    long getTotalElements();

    long getTotalPages();

    boolean isLast();
}
