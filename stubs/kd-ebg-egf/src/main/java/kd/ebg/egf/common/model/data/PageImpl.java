package kd.ebg.egf.common.model.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for one page of a result of {@code total} rows. */
public class PageImpl<T> implements Page<T> {
    private final List<T> content;
    private final Pageable pageable;
    private final long total;

    public PageImpl() {
        this(new ArrayList<>(), null, 0);
    }

    public PageImpl(List<T> content, Pageable pageable, long total) {
        this.content = content;
        this.pageable = pageable;
        this.total = total;
    }

    @Override
    public List<T> getContent() {
        return content;
    }

    @Override
    public long getTotalElements() {
        return total;
    }

    @Override
    public long getTotalPages() {
        return pageable == null || pageable.getPageSize() == 0 ? 1 : (total + pageable.getPageSize() - 1) / pageable.getPageSize();
    }

    @Override
    public boolean isLast() {
        return pageable == null || pageable.getPageNumber() + 1 >= getTotalPages();
    }
}
