package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.weike.android.entity.MyCircle;

/**
 * Circles of a user (table my_circle, one row per owner_id + id).
 */
public class CircleListDao extends BasicDao2 {

    private static final String TABLE = "my_circle";

    public CircleListDao() {
    }

    /**
     * Stores the circle, replacing an existing row of the same owner and id.
     */
    public void addCircle(MyCircle circle) {
        if (circle == null || circle.getId() == null || circle.getOwner_id() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", circle.getId());
        values.put("owner_id", circle.getOwner_id());
        values.put("name", circle.getName());
        values.put("headIcon", circle.getHeadIcon());
        values.put("summary", circle.getSummary());
        values.put("updatestamp", circle.getUpdatestamp());
        values.put("shareTime", circle.getShareTime());
        values.put("isSpace", circle.getIsSpace());
        values.put("allowSendTopic", circle.getAllowSendTopic());
        values.put("unReadStatus", circle.getUnReadStatus());
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

}
