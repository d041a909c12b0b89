package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;

import java.sql.SQLException;

/**
 * Start-page (splash) images with the time window in which each is shown (table start_data:
 * imageUrl, beginTime and endTime in epoch milliseconds, both inclusive).
 */
public class StartDataDaoAdapter extends BasicDao2 {

    private static final String TABLE = "start_data";
    private static final String FIND_START_DATA = "SELECT imageUrl FROM " + TABLE;

    public StartDataDaoAdapter() {
    }

    /**
     * Stores a start-page image shown from beginTime to endTime (epoch ms, inclusive).
     *
     * @return the new row id, or -1 on error
     */
    public long addStartData(String imageUrl, long beginTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put("imageUrl", imageUrl);
        values.put("beginTime", beginTime);
        values.put("endTime", endTime);
        return insert(TABLE, null, values);
    }

    /**
     * @param currentTimeMillis the time in epoch milliseconds, as a decimal string
     * @return the URL of the image whose window holds that time (the one that began last when
     *         several do), or null when there is none or the time is not a number
     */
    public String getStartData(String currentTimeMillis) {
        long time;
        try {
            time = Long.parseLong(currentTimeMillis == null ? "" : currentTimeMillis.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_START_DATA, false);
        sqlCreator.and("beginTime <= CAST(? AS INTEGER)", time, true);
        sqlCreator.and("endTime >= CAST(? AS INTEGER)", time, true);
        sqlCreator.orderByDesc("beginTime");
        return query(sqlCreator.getSQL() + " LIMIT 1", sqlCreator.getArgs(), new SingleImageUrl());
    }

    private class SingleImageUrl implements SingleRowMapper<String> {

        @Override
        public String mapRow(Cursor cursor) throws SQLException {
            return cursor.getString(cursor.getColumnIndex("imageUrl"));
        }
    }

}
