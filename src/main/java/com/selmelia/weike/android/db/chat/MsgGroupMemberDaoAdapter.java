package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.chat.MsgGroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Members of chat groups (table msg_group_member, one row per groupId + userId, with the member's
 * remark name in the group and the allow-send-topic flag "0"/"1").
 */
public class MsgGroupMemberDaoAdapter extends BasicDao2 {

    private static final String TABLE = "msg_group_member";

    /**
     * Portrait order: the group's creator first, then the other members by user id; at most nine.
     */
    private static final String FIND_NINE_MEMBER_USER_IDS = "SELECT userId FROM " + TABLE + " WHERE groupId = ?"
            + " ORDER BY (userId = (SELECT creatorId FROM msg_group WHERE id = ?)) DESC, userId LIMIT 9";
    private static final String FIND_MEMBER_USER_IDS = "SELECT userId FROM " + TABLE + " WHERE groupId = ?";
    private static final String COUNT_MEMBERS = "SELECT COUNT(*) FROM " + TABLE + " WHERE groupId = ?";

    public MsgGroupMemberDaoAdapter() {
    }

    /**
     * @return the number of stored members of the group
     */
    public int getMemberCount(String groupId) {
        if (groupId == null) {
            return 0;
        }
        Integer count = query(COUNT_MEMBERS, new String[] { groupId }, new SingleCount());
        return count == null ? 0 : count.intValue();
    }

    /**
     * @return up to nine member user ids of the group in portrait order: the creator first (when
     *         a member), then the others sorted by user id; empty when none are stored
     */
    public List<String> getNineMemberUserIds(String groupId) {
        if (groupId == null) {
            return new ArrayList<String>();
        }
        return query(FIND_NINE_MEMBER_USER_IDS, new String[] { groupId, groupId }, new MultiUserId());
    }

    /**
     * Adds a member row for each id not stored yet for the group; stored rows are kept as they
     * are.
     */
    public void addGroupMembersIfNotExists(String groupId, Set<String> memberUserIds) {
        if (groupId == null || Validators.isEmpty(memberUserIds)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String userId : memberUserIds) {
                if (userId == null) {
                    continue;
                }
                db.insertWithOnConflict(TABLE, null, toMemberValues(groupId, userId), SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Makes the given ids the group's members, in one transaction: rows of users not in the
     * collection are deleted, missing ones inserted. Rows of users who stay keep their remark name
     * and flag. The collection is only read.
     */
    public void removeAndAddGroupMembers(String groupId, Collection<String> memberUserIds) {
        if (groupId == null) {
            return;
        }
        Set<String> newIds = new HashSet<String>();
        if (memberUserIds != null) {
            for (String userId : memberUserIds) {
                if (userId != null) {
                    newIds.add(userId);
                }
            }
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            List<String> oldIds = query(FIND_MEMBER_USER_IDS, new String[] { groupId }, new MultiUserId());
            for (String oldId : oldIds) {
                if (!newIds.contains(oldId)) {
                    db.delete(TABLE, "groupId=? and userId=?", new String[] { groupId, oldId });
                }
            }
            for (String userId : newIds) {
                db.insertWithOnConflict(TABLE, null, toMemberValues(groupId, userId), SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the remark name of each member row matched by groupId + userId, in one transaction.
     * Members without a row are skipped.
     */
    public void batchUpdateGroupUserName(List<MsgGroupMember> members) {
        if (Validators.isEmpty(members)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (MsgGroupMember member : members) {
                if (member == null || member.getGroupId() == null || member.getUserId() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("remarkName", member.getRemarkName());
                db.update(TABLE, values, "groupId=? and userId=?", new String[] { member.getGroupId(), member.getUserId() });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the allow-send-topic flag ("0"/"1") of the user's member row in the group.
     */
    public void updateIsAllowTopic(String isAllowTopic, String groupId, String userId) {
        if (groupId == null || userId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isAllowTopic", isAllowTopic);
        getDatabase().update(TABLE, values, "groupId=? and userId=?", new String[] { groupId, userId });
    }

    /**
     * Deletes the user's member row in the group.
     */
    public void deleteGroupMember(String groupId, String userId) {
        getDatabase().delete(TABLE, "groupId=? and userId=?", new String[] { groupId, userId });
    }

    private static ContentValues toMemberValues(String groupId, String userId) {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("userId", userId);
        return values;
    }

    private class MultiUserId implements MultiRowMapper<String> {

        @Override
        public String mapRow(Cursor cursor, int n) throws SQLException {
            return cursor.getString(0);
        }
    }

    private class SingleCount implements SingleRowMapper<Integer> {

        @Override
        public Integer mapRow(Cursor cursor) throws SQLException {
            return Integer.valueOf(cursor.getInt(0));
        }
    }

}
