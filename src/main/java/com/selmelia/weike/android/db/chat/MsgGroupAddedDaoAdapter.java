/*
 * Stores, replaces, lists and deletes MsgGroupAdded rows in the appstore_group_isadded table
 * through the query, insert and delete helpers inherited from BasicDao2. A row is identified by
 * the pair of ownerUserId and groupId. addOrModify and isInTel both look up that pair through
 * getSingle. The two private mappers share one column mapping, so a single-row read and a list
 * read build entities the same way and fill only the owner, group id, group name and avatar URL.
 */
package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgGroupAddedDaoAdapter extends BasicDao2
{

    /**
     * Base query that SqlCreator extends with the owner condition, plus the group condition for
     * single lookups.
     */
    private static final String FIND_MSG_GROUP_ADDED = "SELECT * FROM appstore_group_isadded";
    
    public MsgGroupAddedDaoAdapter()
    {
        
    }
    
    /**
     * 添加系统群组是否添加
     * @param msgGroupAdded
     * @return
     */
    public boolean addOrModify(MsgGroupAdded msgGroupAdded) {
        // This is never reassigned, so a null argument gives false and any other argument gives
        // true.
        boolean result = true;
        if (msgGroupAdded == null) {
            return false;
        }else
        {
            // Replacing is done as look-up, delete, then insert, so any existing rows for the same
            // owner and group are removed first. When an id is empty, getSingle returns null, the
            // delete step is skipped, and the row is simply inserted.
            MsgGroupAdded tmp = getSingle(msgGroupAdded.getUserId(), msgGroupAdded.getGroupId());
            if(tmp != null)
            {
                deleteSingle(msgGroupAdded.getUserId(), msgGroupAdded.getGroupId());
            }
            insert("appstore_group_isadded", null, msgGroupAdded.toContentValues());
        }
        return result;
    }
    
    /**
     * 批量添加
     * @param msgGroupAdded
     */
    public void addMsgGroupAddedList(List<MsgGroupAdded> msgGroupAdded) {
        // The whole list is written in one insertBatch call with no delete step. Unlike
        // addOrModify, this leaves existing rows for the same owner and group in place. A list
        // that Validators.isEmpty rejects does nothing.
        if (!Validators.isEmpty(msgGroupAdded)) {
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for(MsgGroupAdded item : msgGroupAdded)
            {
                datasList.add(item.toContentValues());
            }
            insertBatch("appstore_group_isadded", null, datasList);
        }
    }
    
    /**
     * 根据拥有者和群组ID删除
     * @param userId 拥有的用户ID
     * @param groupId 群组ID
     */
    public void deleteSingle(String userId, String groupId) {
        delete("appstore_group_isadded", "ownerUserId=? and groupId=?", new String[] {
                userId, groupId });
    }
    
    /**
     * 删除该用户的所有记录
     * @param userId
     */
    public void deleteMultiForUser(String userId)
    {
        delete("appstore_group_isadded", "ownerUserId=?", new String[] { userId });
    }
    
    public MsgGroupAdded getSingle(String userId, String groupId)
    {
        // An id that Validators.isEmpty rejects returns null without querying, which isInTel then
        // reads as not added.
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return null;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP_ADDED, false);
        
        sqlCreator.and("ownerUserId = ?", userId, true);
        sqlCreator.and("groupId = ?", groupId, true);
        
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(),new SingleGroupAdded());
    }
    
    private class SingleGroupAdded implements SingleRowMapper<MsgGroupAdded>
    {

        @Override
        public MsgGroupAdded mapRow(Cursor cursor) throws SQLException
        {
            // Reuses the list mapper with row index 0, which that mapper ignores, so both reads
            // map columns in one place.
            return new MultiGroupAdded().mapRow(cursor, 0);
        }
    }
    
    /**
     * 判断某个是否已经添加过
     * @param userId 拥有者
     * @param groupId 群组ID
     * @return true false
     */
    public boolean isInTel(String userId, String groupId)
    {
        // True exactly when getSingle finds a row, so empty ids always give false.
        MsgGroupAdded singe = getSingle(userId, groupId);
        if(singe != null)
        {
            return true;
        }
        return false;
    }
    
    public List<MsgGroupAdded> getMsgGroupAddedList(String userId)
    {
        if(Validators.isEmpty(userId))
        {
            // Returns an immutable empty list rather than null, so callers can iterate without a
            // null check.
            return Collections.emptyList();
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP_ADDED, false);
        
        sqlCreator.and("ownerUserId = ?", userId, true);
        // Rows come back with the largest addedTime first.
        sqlCreator.orderByDesc("addedTime");
        
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiGroupAdded());
    }
    
    private class MultiGroupAdded implements MultiRowMapper<MsgGroupAdded>
    {

        @Override
        public MsgGroupAdded mapRow(Cursor cursor, int n) throws SQLException
        {
            MsgGroupAdded msgGroupAdded = new MsgGroupAdded();
            
            // The entity's userId is read from the ownerUserId column, the same column the delete
            // and lookup conditions use.
            msgGroupAdded.setUserId(cursor.getString(cursor.getColumnIndex("ownerUserId")));
            msgGroupAdded.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
            msgGroupAdded.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            msgGroupAdded.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
            
            return msgGroupAdded;
        }
        
    }
    
}
