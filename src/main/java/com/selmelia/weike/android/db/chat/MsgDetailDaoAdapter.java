package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.VoiceMsgType;

import java.util.Date;

/**
 * Chat messages (table msg_detail, one row per owner user + message id; times in epoch
 * milliseconds). Temporary messages, such as a share waiting to be forwarded, go to the table
 * msg_detail_temp of the same columns, so they never show up in a conversation.
 */
public class MsgDetailDaoAdapter extends BasicDao2 {

    private static final String TABLE = "msg_detail";
    private static final String TEMP_TABLE = "msg_detail_temp";

    /**
     * Column definitions shared by msg_detail and msg_detail_temp (used by DBManager's schema).
     */
    public static final String COLUMNS_DEFINITION = "id TEXT NOT NULL, ownerUserId TEXT NOT NULL, fromUserId TEXT,"
            + " toType INTEGER, toId TEXT, isOut INTEGER, msgType INTEGER, content TEXT, creationTime INTEGER,"
            + " voiceMsgType INTEGER, sendStatus INTEGER, needBack INTEGER, modifyTime INTEGER, contentExt TEXT,"
            + " contentExtOne TEXT, contentExtTwo TEXT, contentExtFour TEXT, contentExtFive TEXT,"
            + " PRIMARY KEY (ownerUserId, id)";

    public MsgDetailDaoAdapter() {
    }

    /**
     * Stores the messages in one transaction; a message already stored for the same owner and id
     * is replaced. Messages without id or owner are skipped.
     */
    public void addDetails(MsgDetail... details) {
        if (details == null || details.length == 0) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (MsgDetail detail : details) {
                if (detail == null || detail.getId() == null || detail.getOwnerUserId() == null) {
                    continue;
                }
                db.insertWithOnConflict(TABLE, null, toContentValues(detail), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the message as a temporary record (table msg_detail_temp), replacing an earlier one
     * of the same owner and id, so a later screen can load it by its id.
     */
    public void addTempDetail(MsgDetail detail) {
        if (detail == null || detail.getId() == null || detail.getOwnerUserId() == null) {
            return;
        }
        getDatabase().insertWithOnConflict(TEMP_TABLE, null, toContentValues(detail), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the message of the owner and id from msg_detail, else from msg_detail_temp (e.g. a
     *         share waiting to be forwarded); null when in neither
     */
    public MsgDetail getMsgDetail(String ownerUserId, String id) {
        for (String table : new String[] { TABLE, TEMP_TABLE }) {
            MsgDetail detail = query("SELECT * FROM " + table + " WHERE ownerUserId = ? AND id = ?",
                    new String[] { ownerUserId, id }, new SingleRowMapper<MsgDetail>() {
                        @Override
                        public MsgDetail mapRow(Cursor c) {
                            MsgDetail d = new MsgDetail(c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("ownerUserId")),
                                    c.getString(c.getColumnIndex("fromUserId")), c.getInt(c.getColumnIndex("toType")),
                                    c.getString(c.getColumnIndex("toId")), c.getInt(c.getColumnIndex("isOut")) == 1,
                                    c.getInt(c.getColumnIndex("msgType")), c.getString(c.getColumnIndex("content")),
                                    date(c, "creationTime"), c.isNull(c.getColumnIndex("voiceMsgType")) ? null
                                            : VoiceMsgType.get(c.getInt(c.getColumnIndex("voiceMsgType"))),
                                    c.getInt(c.getColumnIndex("sendStatus")), c.getInt(c.getColumnIndex("needBack")), date(c, "modifyTime"));
                            d.setContentExt(c.getString(c.getColumnIndex("contentExt")));
                            d.setContentExtOne(c.getString(c.getColumnIndex("contentExtOne")));
                            d.setContentExtTwo(c.getString(c.getColumnIndex("contentExtTwo")));
                            d.setContentExtFour(c.getString(c.getColumnIndex("contentExtFour")));
                            d.setContentExtFive(c.getString(c.getColumnIndex("contentExtFive")));
                            return d;
                        }
                    });
            if (detail != null) {
                return detail;
            }
        }
        return null;
    }

    private static Date date(Cursor c, String column) {
        return c.isNull(c.getColumnIndex(column)) ? null : new Date(c.getLong(c.getColumnIndex(column)));
    }

    private static ContentValues toContentValues(MsgDetail detail) {
        ContentValues values = new ContentValues();
        values.put("id", detail.getId());
        values.put("ownerUserId", detail.getOwnerUserId());
        values.put("fromUserId", detail.getFromUserId());
        values.put("toType", detail.getToType());
        values.put("toId", detail.getToId());
        values.put("isOut", detail.isOut() ? 1 : 0);
        values.put("msgType", detail.getMsgType());
        values.put("content", detail.getContent());
        values.put("creationTime", detail.getCreationTime() == null ? null : Long.valueOf(detail.getCreationTime().getTime()));
        values.put("voiceMsgType", detail.getVoiceMsgType() == null ? null : Integer.valueOf(detail.getVoiceMsgType().getValue()));
        values.put("sendStatus", detail.getSendStatus());
        values.put("needBack", detail.getNeedBack());
        values.put("modifyTime", detail.getModifyTime() == null ? null : Long.valueOf(detail.getModifyTime().getTime()));
        values.put("contentExt", detail.getContentExt());
        values.put("contentExtOne", detail.getContentExtOne());
        values.put("contentExtTwo", detail.getContentExtTwo());
        values.put("contentExtFour", detail.getContentExtFour());
        values.put("contentExtFive", detail.getContentExtFive());
        return values;
    }

}
