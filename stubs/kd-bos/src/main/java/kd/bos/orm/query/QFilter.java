package kd.bos.orm.query;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import kd.bos.orm.ORM;

/**
 * Stand-in for Cosmic's query filter: either one comparison (field, operator, value) or an expression such as
 * "acc_no.number=? and trans_date>=?" with its parameters. Several filters in an array all apply.
 */
public class QFilter implements Serializable {
    private static final List<String> KEYWORDS = Arrays.asList("and", "or", "not", "in", "is", "null", "like", "between");

    private String property;
    private String cp;
    private Object value;
    private String expression;
    private Object[] params;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    private QFilter() {
    }

    public static QFilter of(String expression, Object... params) {
        QFilter filter = new QFilter();
        filter.expression = expression == null ? "" : expression;
        filter.params = params == null ? new Object[0] : params;
        return filter;
    }

    /**
     * In this stub, filters combine only as separate array elements, which ORM joins with AND.
     * Cosmic's QFilter also has and and or methods that merge filters into one, and this stub has
     * neither.
     */
    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The filter as SQL: {@code field} gives the SQL of a field path, and the parameters are appended to {@code out}. */
    public String toSql(Function<String, String> field, List<Object> out) {
        if (expression != null) {
            return expressionSql(field, out);
        }
        String op = cp.trim().toLowerCase(Locale.ROOT);
        String col = field.apply(property);
        if (op.equals("in") || op.equals("not in")) {
            List<Object> values = ORM.elements(value);
            if (values.isEmpty()) {
                return op.equals("in") ? "1=0" : "1=1";
            }
            StringBuilder sql = new StringBuilder(col).append(' ').append(op.toUpperCase()).append(" (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i > 0 ? ", ?" : "?");
                out.add(values.get(i));
            }
            return sql.append(')').toString();
        }
        if (value == null) {
            return col + (op.equals("=") ? " IS NULL" : " IS NOT NULL");
        }
        out.add(value);
        return col + ' ' + (op.equals("!=") ? "<>" : op) + " ?";
    }

    private String expressionSql(Function<String, String> field, List<Object> out) {
        StringBuilder sql = new StringBuilder();
        int paramIndex = 0;
        String s = expression;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\'') {
                int end = i + 1;
                while (end < s.length() && !(s.charAt(end) == '\'' && (end + 1 >= s.length() || s.charAt(end + 1) != '\''))) {
                    end += s.charAt(end) == '\'' ? 2 : 1;
                }
                sql.append(s, i, Math.min(end + 1, s.length()));
                i = end + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int end = i;
                while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_' || s.charAt(end) == '.')) {
                    end++;
                }
                String word = s.substring(i, end);
                sql.append(KEYWORDS.contains(word.toLowerCase(Locale.ROOT)) ? word : field.apply(word));
                i = end;
            } else if (c == '?') {
                Object param = paramIndex < params.length ? params[paramIndex] : null;
                paramIndex++;
                List<Object> values = ORM.elements(param);
                for (int k = 0; k < values.size(); k++) {
                    sql.append(k > 0 ? ", ?" : "?");
                    out.add(values.get(k));
                }
                i++;
            } else if (c == '!' && i + 1 < s.length() && s.charAt(i + 1) == '=') {
                sql.append("<>");
                i += 2;
            } else {
                sql.append(c);
                i++;
            }
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return expression != null ? expression + " " + Arrays.toString(params) : property + " " + cp + " " + value;
    }
}
