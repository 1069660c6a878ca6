package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for Cosmic's ORM over an embedded H2 database, with Cosmic's physical naming: entity x is table t_x with
 * key FID and one column F&lt;FIELD&gt; per field. Tables and columns are created on first write, typed from the value.
 * A reference field holds the FID of the referred row; which entity it refers to is kept in t_meta_ref.
 * The JDBC URL is the setting kd.bos.db.url (default: a file under ./data).
 */
public final class ORM {
    private static final String META_REF = "T_META_REF";
    private static Connection connection;
    private static final Map<String, Map<String, String>> columns = new HashMap<>();
    private static final Map<String, Map<String, String>> refs = new HashMap<>();

    private ORM() {
    }

    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                String url = System.getProperty("kd.bos.db.url", "jdbc:h2:./data/receipt;AUTO_SERVER=TRUE");
                connection = DriverManager.getConnection(url, "sa", "");
                columns.clear();
                refs.clear();
                execute("CREATE TABLE IF NOT EXISTS " + META_REF
                        + " (FENTITY VARCHAR(100), FFIELD VARCHAR(100), FREF VARCHAR(100), PRIMARY KEY (FENTITY, FFIELD))");
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open the data store: " + e.getMessage(), e);
        }
    }

    public static String table(String entity) {
        return "T_" + entity.trim().toUpperCase();
    }

    public static String column(String field) {
        String f = field.trim().toUpperCase();
        return "ID".equals(f) ? "FID" : "F" + f;
    }

    private static void execute(String sql) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.execute();
        }
    }

    /** The columns of a table (name to SQL type), empty if it has none yet. */
    private static Map<String, String> columnsOf(String table) throws SQLException {
        Map<String, String> cols = columns.get(table);
        if (cols == null) {
            cols = new LinkedHashMap<>();
            try (PreparedStatement ps = connection().prepareStatement(
                    "SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cols.put(rs.getString(1), rs.getString(2));
                    }
                }
            }
            if (!cols.isEmpty()) {
                columns.put(table, cols);
            }
        }
        return cols;
    }

    private static Map<String, String> refsOf(String entity) throws SQLException {
        String key = entity.trim().toLowerCase();
        Map<String, String> map = refs.get(key);
        if (map == null) {
            map = new HashMap<>();
            try (PreparedStatement ps = connection().prepareStatement("SELECT FFIELD, FREF FROM " + META_REF + " WHERE FENTITY = ?")) {
                ps.setString(1, key);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        map.put(rs.getString(1), rs.getString(2));
                    }
                }
            }
            refs.put(key, map);
        }
        return map;
    }

    private static String sqlType(Object value) {
        if (value instanceof Boolean) {
            return "BOOLEAN";
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof DynamicObject) {
            return "BIGINT";
        }
        if (value instanceof BigDecimal) {
            return "DECIMAL(38,10)";
        }
        if (value instanceof Double || value instanceof Float) {
            return "DOUBLE PRECISION";
        }
        if (value instanceof Date || value instanceof LocalDate || value instanceof LocalDateTime) {
            return "TIMESTAMP";
        }
        return "VARCHAR";
    }

    /** A Java value as it is written to or compared with a column; empty text is kept as one blank, as Cosmic keeps it. */
    public static Object toJdbc(Object value) {
        if ("".equals(value)) {
            return " ";
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk instanceof Number && ((Number) pk).longValue() != 0 ? ((Number) pk).longValue() : null;
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
        }
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        return value;
    }

    private static Object fromJdbc(Object value) throws SQLException {
        if (value instanceof Timestamp || value instanceof java.sql.Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Integer || value instanceof Short) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** The SQL value of a field path ("a", "id", "ref.field", ...) of the row aliased {@code alias}. */
    public static String fieldSql(String entity, String alias, String path) {
        try {
            String p = path.trim().toLowerCase();
            int dot = p.indexOf('.');
            String field = dot < 0 ? p : p.substring(0, dot);
            String col = column(field);
            // A field with no column yet reads as NULL here; Cosmic's ORM rejects a field its
            // entity does not have.
            if (!"FID".equals(col) && !columnsOf(table(entity)).containsKey(col)) {
                return "NULL";
            }
            if (dot < 0) {
                return alias + "." + col;
            }
            String ref = refsOf(entity).get(field);
            if (ref == null) {
                return "NULL";
            }
            String sub = alias + "R";
            return "(SELECT " + fieldSql(ref, sub, p.substring(dot + 1)) + " FROM " + table(ref) + " " + sub
                    + " WHERE " + sub + ".FID = " + alias + "." + col + ")";
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static String where(String entity, QFilter[] filters, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter == null) {
                    continue;
                }
                String cond = filter.toSql(path -> fieldSql(entity, "T0", path), params);
                if (cond.trim().isEmpty()) {
                    continue;
                }
                sql.append(sql.length() == 0 ? " WHERE " : " AND ").append('(').append(cond).append(')');
            }
        }
        return sql.toString();
    }

    private static String orderBy(String entity, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return " ORDER BY T0.FID";
        }
        StringBuilder sql = new StringBuilder(" ORDER BY ");
        String[] parts = orderBy.split(",");
        for (int i = 0; i < parts.length; i++) {
            String[] words = parts[i].trim().split("\\s+");
            sql.append(i > 0 ? ", " : "").append(fieldSql(entity, "T0", words[0]));
            if (words.length > 1) {
                sql.append(' ').append(words[1].toUpperCase().startsWith("DESC") ? "DESC" : "ASC");
            }
        }
        return sql.toString();
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, toJdbc(params.get(i)));
        }
    }

    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int start, int limit) {
        try {
            // An entity with no table yet loads as no rows here, where Cosmic rejects an unknown
            // entity.
            if (columnsOf(table(entity)).isEmpty()) {
                return new DynamicObject[0];
            }
            List<Object> params = new ArrayList<>();
            String sql = "SELECT T0.* FROM " + table(entity) + " T0" + where(entity, filters, params) + orderBy(entity, orderBy)
                    + (limit > 0 ? " LIMIT " + limit + " OFFSET " + Math.max(start, 0) : "");
            List<DynamicObject> rows = new ArrayList<>();
            Map<String, String> refMap = refsOf(entity);
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            String field = "FID".equals(md.getColumnName(i)) ? "id" : md.getColumnName(i).substring(1).toLowerCase();
                            Object value = fromJdbc(rs.getObject(i));
                            // A reference field loads as the referred row's id, where Cosmic gives
                            // the referred DynamicObject.
                            row.set(field, " ".equals(value) ? "" : value);
                            if (refMap.containsKey(field)) {
                                row.refEntities().put(field, refMap.get(field));
                            }
                        }
                        rows.add(row);
                    }
                }
            }
            return rows.toArray(new DynamicObject[0]);
        } catch (SQLException e) {
            throw new IllegalStateException("query of " + entity + " failed: " + e.getMessage(), e);
        }
    }

    public static DynamicObject loadById(String entity, long id) {
        DynamicObject[] rows = load(entity, new QFilter[]{new QFilter("id", "=", id)}, null, 0, 0);
        return rows.length == 0 ? null : rows[0];
    }

    public static synchronized long count(String entity, QFilter[] filters) {
        try {
            if (columnsOf(table(entity)).isEmpty()) {
                return 0;
            }
            List<Object> params = new ArrayList<>();
            try (PreparedStatement ps = connection().prepareStatement(
                    "SELECT COUNT(*) FROM " + table(entity) + " T0" + where(entity, filters, params))) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("count of " + entity + " failed: " + e.getMessage(), e);
        }
    }

    /** Inserts the row, or updates it when a row with its id exists. A row without id gets a new one. */
    public static synchronized void save(DynamicObject row) {
        String entity = row.getDataEntityType().getName();
        String table = table(entity);
        try {
            Object pk = row.getPkValue();
            long id = pk instanceof Number ? ((Number) pk).longValue() : pk == null || pk.toString().isEmpty() ? 0 : Long.parseLong(pk.toString());
            if (id == 0) {
                id = ID.genLongId();
            }
            row.set("id", id);
            if (columnsOf(table).isEmpty()) {
                execute("CREATE TABLE IF NOT EXISTS " + table + " (FID BIGINT PRIMARY KEY)");
                columns.remove(table);
            }
            Map<String, String> cols = columnsOf(table);
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.values().entrySet()) {
                if ("id".equals(e.getKey())) {
                    continue;
                }
                String col = column(e.getKey());
                Object value = e.getValue();
                String refEntity = row.refEntities().get(e.getKey());
                if (value instanceof DynamicObject) {
                    refEntity = ((DynamicObject) value).getDataEntityType().getName();
                }
                if (refEntity != null) {
                    registerRef(entity, e.getKey(), refEntity);
                }
                if (!cols.containsKey(col)) {
                    if (value == null) {
                        continue;
                    }
                    execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + col + " " + sqlType(value));
                    columns.remove(table);
                    cols = columnsOf(table);
                }
                values.put(col, toJdbc(value));
            }
            StringBuilder sql = new StringBuilder("MERGE INTO ").append(table).append(" (FID");
            for (String col : values.keySet()) {
                sql.append(", ").append(col);
            }
            sql.append(") KEY (FID) VALUES (?");
            for (int i = 0; i < values.size(); i++) {
                sql.append(", ?");
            }
            sql.append(')');
            List<Object> params = new ArrayList<>();
            params.add(id);
            params.addAll(values.values());
            try (PreparedStatement ps = connection().prepareStatement(sql.toString())) {
                bind(ps, params);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("save of " + entity + " failed: " + e.getMessage(), e);
        }
    }

    private static void registerRef(String entity, String field, String refEntity) throws SQLException {
        Map<String, String> map = refsOf(entity);
        if (!refEntity.equals(map.get(field))) {
            try (PreparedStatement ps = connection().prepareStatement(
                    "MERGE INTO " + META_REF + " (FENTITY, FFIELD, FREF) KEY (FENTITY, FFIELD) VALUES (?, ?, ?)")) {
                ps.setString(1, entity.trim().toLowerCase());
                ps.setString(2, field);
                ps.setString(3, refEntity);
                ps.executeUpdate();
            }
            map.put(field, refEntity);
        }
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        try {
            if (columnsOf(table(entity)).isEmpty()) {
                return 0;
            }
            List<Object> params = new ArrayList<>();
            try (PreparedStatement ps = connection().prepareStatement(
                    "DELETE FROM " + table(entity) + " T0" + where(entity, filters, params))) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("delete of " + entity + " failed: " + e.getMessage(), e);
        }
    }

    public static int deleteByIds(String entity, Object[] ids) {
        List<Object> list = new ArrayList<>();
        for (Object id : ids) {
            list.add(id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString()));
        }
        return list.isEmpty() ? 0 : delete(entity, new QFilter[]{new QFilter("id", "in", list)});
    }

    /** Raw SQL, as kd.bos.db.DB runs it: each row is a map of upper-case column label to value. */
    public static synchronized List<Map<String, Object>> query(String sql, Object[] params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            List<Object> list = new ArrayList<>();
            if (params != null) {
                for (Object p : params) {
                    list.add(p);
                }
            }
            bind(ps, list);
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toUpperCase(), fromJdbc(rs.getObject(i)));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException("query failed: " + e.getMessage(), e);
        }
    }

    /** Expands a value compared with "in": a collection or an array gives one parameter per element. */
    public static List<Object> elements(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
