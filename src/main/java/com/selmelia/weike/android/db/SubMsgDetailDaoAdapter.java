/*
 * Stores subscription messages per owner in SQLite and reads back the newest one of a
 * subscription. addDetails turns each message into columns with toContentValues and upserts them
 * in one transaction, while getLatestMsg builds a filtered, time-ordered query with SqlCreator and
 * maps the single row with SingleSubMsgDetail. That mapper reads back the same sixteen columns
 * toContentValues writes, so a column added to one must be added to the other. Booleans travel as
 * 1/0 and createTime as epoch milliseconds or NULL.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;

import java.sql.SQLException;
import java.util.Date;

/**
 * Subscription (public account) messages of each user (table sub_msg_detail, one row per message
 * id + owner userId; times in epoch milliseconds).
 */
public class SubMsgDetailDaoAdapter extends BasicDao2 {

    private static final String TABLE = "sub_msg_detail";
    private static final String FIND_SUB_MSG_DETAIL = "SELECT * FROM " + TABLE;

    public SubMsgDetailDaoAdapter() {
    }

    /**
     * Stores the messages in one transaction; a message already stored (same id and owner) is
     * replaced. Messages without id or owner are skipped.
     */
    public void addDetails(SubMsgDetail... details) {
        // A null or empty array returns before any transaction is opened.
        if (details == null || details.length == 0) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (SubMsgDetail detail : details) {
                // The id and owner identify the row, so entries lacking either are skipped while
                // the rest of the batch is still stored.
                if (detail == null || detail.getId() == null || detail.getUserId() == null) {
                    continue;
                }
                // CONFLICT_REPLACE removes the stored row and inserts the new one, so every column
                // is overwritten, readed included: storing a message again with readed false makes
                // it unread.
                db.insertWithOnConflict(TABLE, null, toContentValues(detail), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark, endTransaction rolls back every insert of the batch; an exception
            // thrown by an insert skips it and so discards the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the newest stored message (by creation time) of the subscription for the user; when
     *         there is none, an empty message carrying only userId and publicId (no title, type 0,
     *         no creation time), never null
     */
    public SubMsgDetail getLatestMsg(String userId, String publicId) {
        SubMsgDetail detail = null;
        // A null userId or publicId skips the query and falls through to the placeholder below.
        if (userId != null && publicId != null) {
            SqlCreator sqlCreator = new SqlCreator(FIND_SUB_MSG_DETAIL, false);
            sqlCreator.and("userId = ?", userId, true);
            sqlCreator.and("publicId = ?", publicId, true);
            // Descending createTime with LIMIT 1 picks the newest row. SQLite sorts NULL below
            // every value, so a row with no createTime comes back only when no dated row exists.
            sqlCreator.orderByDesc("createTime");
            detail = query(sqlCreator.getSQL() + " LIMIT 1", sqlCreator.getArgs(), new SingleSubMsgDetail());
        }
        // Callers get a non-null message either way and can read userId and publicId from it
        // without a null check.
        if (detail == null) {
            detail = new SubMsgDetail();
            detail.setUserId(userId);
            detail.setPublicId(publicId);
        }
        return detail;
    }

    private static ContentValues toContentValues(SubMsgDetail detail) {
        ContentValues values = new ContentValues();
        values.put("id", detail.getId());
        values.put("userId", detail.getUserId());
        values.put("publicId", detail.getPublicId());
        values.put("msgType", detail.getMsgType());
        values.put("title", detail.getTitle());
        values.put("remark", detail.getRemark());
        values.put("contentUrl", detail.getContentUrl());
        values.put("picsUrl", detail.getPicsUrl());
        values.put("picsTip", detail.getPicsTip());
        values.put("squareImgUrl", detail.getSquareImgUrl());
        // A missing time is stored as SQL NULL rather than 0, so the mapper can tell it apart and
        // restore null.
        values.put("createTime", detail.getCreateTime() == null ? null : Long.valueOf(detail.getCreateTime().getTime()));
        // The mapper reads these flags back with == 1, so any stored value other than 1 reads as
        // false.
        values.put("readed", detail.isReaded() ? 1 : 0);
        values.put("share", detail.isShare() ? 1 : 0);
        values.put("preview", detail.isPreview() ? 1 : 0);
        values.put("subSubMsg", detail.getSubSubMsg());
        values.put("noticeMsg", detail.getNoticeMsg());
        return values;
    }

    private class SingleSubMsgDetail implements SingleRowMapper<SubMsgDetail> {

        @Override
        public SubMsgDetail mapRow(Cursor cursor) throws SQLException {
            SubMsgDetail detail = new SubMsgDetail();
            detail.setId(cursor.getString(cursor.getColumnIndex("id")));
            detail.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            detail.setPublicId(cursor.getString(cursor.getColumnIndex("publicId")));
            detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            detail.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            detail.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            detail.setContentUrl(cursor.getString(cursor.getColumnIndex("contentUrl")));
            detail.setPicsUrl(cursor.getString(cursor.getColumnIndex("picsUrl")));
            detail.setPicsTip(cursor.getString(cursor.getColumnIndex("picsTip")));
            detail.setSquareImgUrl(cursor.getString(cursor.getColumnIndex("squareImgUrl")));
            // getLong alone would not tell NULL apart from a real value, so isNull is checked
            // first to keep a missing time null.
            int createTimeIndex = cursor.getColumnIndex("createTime");
            detail.setCreateTime(cursor.isNull(createTimeIndex) ? null : new Date(cursor.getLong(createTimeIndex)));
            detail.setReaded(cursor.getInt(cursor.getColumnIndex("readed")) == 1);
            detail.setShare(cursor.getInt(cursor.getColumnIndex("share")) == 1);
            detail.setPreview(cursor.getInt(cursor.getColumnIndex("preview")) == 1);
            detail.setSubSubMsg(cursor.getString(cursor.getColumnIndex("subSubMsg")));
            detail.setNoticeMsg(cursor.getString(cursor.getColumnIndex("noticeMsg")));
            return detail;
        }
    }

}
