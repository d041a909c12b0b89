package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT from a base statement plus optional conditions (each with one ? parameter)
 * and ORDER BY columns, keeping the bound values in order.
 */
public class SqlCreator {

    private final StringBuilder sql;
    private boolean hasWhere;
    private final StringBuilder orderBy = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    /**
     * @param baseSql  the statement to extend, e.g. "SELECT * FROM t"
     * @param hasWhere true when baseSql already ends in a WHERE clause, so conditions are joined
     *                 with AND; false when the first condition must open a WHERE
     */
    public SqlCreator(String baseSql, boolean hasWhere) {
        this.sql = new StringBuilder(baseSql);
        this.hasWhere = hasWhere;
    }

    /**
     * Adds the condition (e.g. "groupId = ?") and its value when needed is true; does nothing
     * otherwise. The value must not be null.
     */
    public void and(String condition, Object value, boolean needed) {
        if (!needed) {
            return;
        }
        sql.append(hasWhere ? " AND " : " WHERE ").append(condition);
        hasWhere = true;
        args.add(value == null ? null : String.valueOf(value));
    }

    /**
     * Orders the result by the column, newest/largest first. Several calls add further keys.
     */
    public void orderByDesc(String column) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(column).append(" DESC");
    }

    /**
     * @return the statement with its conditions and ORDER BY
     */
    public String getSQL() {
        return sql.toString() + orderBy.toString();
    }

    /**
     * @return the bound values in the order of their ? in {@link #getSQL()}
     */
    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
