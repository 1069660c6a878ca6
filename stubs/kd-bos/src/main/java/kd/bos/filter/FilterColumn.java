package kd.bos.filter;

/** Stand-in for a column of a list's filter panel, known by its field. */
public class FilterColumn {
    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
