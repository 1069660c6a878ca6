package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.orm.ORM;

/** Stand-in for Cosmic's raw SQL access, over the H2 store of {@link ORM}. */
public class DB {
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        String statement = sql.trim();
        if (statement.endsWith(";")) {
            statement = statement.substring(0, statement.length() - 1);
        }
        return new DataSet(ORM.query(statement, params));
    }
}
