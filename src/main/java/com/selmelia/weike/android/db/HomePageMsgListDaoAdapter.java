package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.weike.android.entity.HomePageMsg;

import java.util.Date;

/**
 * Conversation entries of the home page (table home_page_msg_list, one row per owner user, type
 * and conversation id; type is the NewMsgTypeEnum value, which equals the ToType value).
 */
public class HomePageMsgListDaoAdapter extends BasicDao2 {

    private static final String TABLE = "home_page_msg_list";

    public HomePageMsgListDaoAdapter() {
    }

    /**
     * Adds the entry, replacing an existing one of the same owner, type and id. A missing modify
     * time is stored as now.
     */
    public void addHomePageMsgList(HomePageMsg homePageMsg) {
        if (homePageMsg == null || homePageMsg.getOwnerUserId() == null || homePageMsg.getType() == null
                || homePageMsg.getId() == null) {
            return;
        }
        Date modifyTime = homePageMsg.getModifyTime() == null ? new Date() : homePageMsg.getModifyTime();
        ContentValues values = new ContentValues();
        values.put("ownerUserId", homePageMsg.getOwnerUserId());
        values.put("type", homePageMsg.getType().getValue());
        values.put("id", homePageMsg.getId());
        values.put("modifyTime", modifyTime.getTime());
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the modify time of the existing entry (id, toType, owner userId) to now, which moves it
     * to the top of the home page. Nothing happens when there is no such entry.
     */
    public void modifyModifyTime(String id, int toType, String userId) {
        if (id == null || userId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("modifyTime", System.currentTimeMillis());
        getDatabase().update(TABLE, values, "ownerUserId=? and type=? and id=?",
                new String[] { userId, String.valueOf(toType), id });
    }

}
