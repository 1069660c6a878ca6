package kd.ebg.egf.common.model.data;

/** Stand-in for the page asked for: its number (from 0), its size and its order. */
public interface Pageable {
    int getPageNumber();

    int getPageSize();

    Sort getSort();
}
