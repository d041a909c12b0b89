package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps each row of a query result to an object (used by BasicDao2's list query).
 */
public interface MultiRowMapper<T> {

    /**
     * Maps the cursor's current row.
     *
     * @param cursor positioned on the row to map
     * @param rowNum index of the row in the result, from 0
     */
    T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
