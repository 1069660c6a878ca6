package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for Cosmic's data set: the rows of a query, read once. */
public class DataSet implements AutoCloseable {
    private final List<Row> rows;
    private int position;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            this.rows.add(new Row(row));
        }
    }

    public static DataSet of(List<DynamicObject> objects, String fields) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : fields.split(",")) {
                row.put(field.trim().toUpperCase(), object.get(field.trim()));
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }

    public long count(String field, boolean distinct) {
        return distinct ? rows.stream().map(r -> r.get(field)).distinct().count() : rows.size();
    }

    public DataSet limit(int start, int count) {
        List<Map<String, Object>> part = new ArrayList<>();
        for (int i = start; i < rows.size() && i < start + count; i++) {
            part.add(rows.get(i).values());
        }
        return new DataSet(part);
    }

    public boolean hasNext() {
        return position < rows.size();
    }

    public Row next() {
        return rows.get(position++);
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
