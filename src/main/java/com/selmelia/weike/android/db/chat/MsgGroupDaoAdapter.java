package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.weike.android.entity.chat.MsgGroup;

import java.sql.SQLException;

/**
 * Chat groups (table msg_group, one row per group id: name, avatar URL, member hash, creator,
 * isHigher flag, summary).
 */
public class MsgGroupDaoAdapter extends BasicDao2 {

    private static final String TABLE = "msg_group";
    private static final String FIND_MSG_GROUP = "SELECT * FROM " + TABLE;

    public MsgGroupDaoAdapter() {
    }

    /**
     * Inserts the group, or updates the stored one of the same id. On update, text fields that are
     * null on the given group keep their stored value (callers may pass a group with only id and
     * name); isHigher is always written.
     */
    public void addOrModifyGroup(MsgGroup group) {
        if (group == null || group.getId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        putIfNotNull(values, "name", group.getName());
        putIfNotNull(values, "avatarUrl", group.getAvatarUrl());
        putIfNotNull(values, "memberHash", group.getMemberHash());
        putIfNotNull(values, "creatorId", group.getCreatorId());
        putIfNotNull(values, "summary", group.getSummary());
        values.put("isHigher", group.getIsHigher());
        int updated = getDatabase().update(TABLE, values, "id=?", new String[] { group.getId() });
        if (updated == 0) {
            values.put("id", group.getId());
            insert(TABLE, null, values);
        }
    }

    /**
     * @return the stored group of the id, or null when absent
     */
    public MsgGroup getGroup(String groupId) {
        if (groupId == null) {
            return null;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP, false);
        sqlCreator.and("id = ?", groupId, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleMsgGroup());
    }

    /**
     * @return the creator (master) user id of the group, "" when the group or its creator is not
     *         stored
     */
    public String getMasterId(String groupId) {
        MsgGroup group = getGroup(groupId);
        if (group == null || group.getCreatorId() == null) {
            return "";
        }
        return group.getCreatorId();
    }

    /**
     * Stores the avatar URL of the group; a group not stored yet gets a row with its id and avatar.
     */
    public void setUpdateGroupAvatar(String avatarUrl, String groupId) {
        if (groupId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("avatarUrl", avatarUrl);
        int updated = getDatabase().update(TABLE, values, "id=?", new String[] { groupId });
        if (updated == 0) {
            values.put("id", groupId);
            insert(TABLE, null, values);
        }
    }

    /**
     * Stores the member hash of the group; nothing happens when the group is not stored.
     */
    public void updateMemberHash(String groupId, String memberHash) {
        if (groupId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("memberHash", memberHash);
        getDatabase().update(TABLE, values, "id=?", new String[] { groupId });
    }

    private static void putIfNotNull(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    private class SingleMsgGroup implements SingleRowMapper<MsgGroup> {

        @Override
        public MsgGroup mapRow(Cursor cursor) throws SQLException {
            MsgGroup group = new MsgGroup();
            group.setId(cursor.getString(cursor.getColumnIndex("id")));
            group.setName(cursor.getString(cursor.getColumnIndex("name")));
            group.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
            group.setMemberHash(cursor.getString(cursor.getColumnIndex("memberHash")));
            group.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorId")));
            group.setIsHigher(cursor.getInt(cursor.getColumnIndex("isHigher")));
            group.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            return group;
        }
    }

}
