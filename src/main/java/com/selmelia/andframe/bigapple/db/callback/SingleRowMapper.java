package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps the first row of a query result to an object (used by BasicDao2's single-row query).
 */
public interface SingleRowMapper<T> {

    /**
     * Maps the cursor's current row.
     */
    T mapRow(Cursor cursor) throws SQLException;
}
