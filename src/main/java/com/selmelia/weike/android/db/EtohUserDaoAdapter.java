package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.EtohUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local copy of contact users (table etoh_user, one row per userId with name and head icon).
 */
public class EtohUserDaoAdapter extends BasicDao2 {

    private static final String TABLE = "etoh_user";

    /**
     * At most this many ids go into one IN (...) query (SQLite limits bound parameters).
     */
    private static final int MAX_IDS_PER_QUERY = 500;

    public EtohUserDaoAdapter() {
    }

    /**
     * Inserts the users, or replaces the stored rows of users already present. Users without an
     * id are skipped.
     */
    public void addOrModifyEtohUsers(List<EtohUser> users) {
        if (Validators.isEmpty(users)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (EtohUser user : users) {
                if (user == null || Validators.isEmpty(user.getUserId())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("userId", user.getUserId());
                values.put("name", user.getName());
                values.put("headIcon", user.getHeadIcon());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the ids of the given list that have a row in the table (empty set for none)
     */
    public Set<String> getExistUserIds(List<String> userIds) {
        Set<String> result = new HashSet<String>();
        for (EtohUser user : getUsers(userIds)) {
            result.add(user.getUserId());
        }
        return result;
    }

    /**
     * @return userId to head icon URL for the given ids; ids without a stored user or icon have
     *         no entry
     */
    public Map<String, String> getHeadIconMap(List<String> userIds) {
        Map<String, String> result = new HashMap<String, String>();
        for (EtohUser user : getUsers(userIds)) {
            if (!Validators.isEmpty(user.getHeadIcon())) {
                result.put(user.getUserId(), user.getHeadIcon());
            }
        }
        return result;
    }

    /**
     * Reads the stored users among the given ids (null ids are ignored).
     */
    private List<EtohUser> getUsers(List<String> userIds) {
        List<EtohUser> users = new ArrayList<EtohUser>();
        if (Validators.isEmpty(userIds)) {
            return users;
        }
        List<String> ids = new ArrayList<String>(new HashSet<String>(userIds));
        ids.remove(null);
        for (int from = 0; from < ids.size(); from += MAX_IDS_PER_QUERY) {
            List<String> part = ids.subList(from, Math.min(from + MAX_IDS_PER_QUERY, ids.size()));
            StringBuilder sql = new StringBuilder("SELECT * FROM " + TABLE + " WHERE userId IN (");
            for (int i = 0; i < part.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(")");
            users.addAll(query(sql.toString(), part.toArray(new String[part.size()]), new MultiEtohUser()));
        }
        return users;
    }

    private class MultiEtohUser implements MultiRowMapper<EtohUser> {

        @Override
        public EtohUser mapRow(Cursor cursor, int n) throws SQLException {
            EtohUser user = new EtohUser();
            user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setHeadIcon(cursor.getString(cursor.getColumnIndex("headIcon")));
            return user;
        }
    }

}
