package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.subscription.Subscription;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscriptions (public accounts) of each user with the preview of their latest message (table
 * subscription, one row per id + userId). isSys marks the system accounts, which are synced apart
 * from the followed ones. Account info and preview are written separately, so a sync keeps the
 * preview and a preview update keeps the account info.
 */
public class SubscriptionDaoAdapter extends BasicDao2 {

    private static final String TABLE = "subscription";
    private static final String FIND_SUBSCRIPTION_ID = "SELECT id FROM " + TABLE;

    public SubscriptionDaoAdapter() {
    }

    /**
     * Inserts the subscription (account info and preview, as a followed account) only when no row
     * exists for its id + userId.
     */
    public void addSubscriptionIfNotExists(Subscription subscription) {
        if (subscription == null || subscription.getId() == null || subscription.getUserId() == null) {
            return;
        }
        ContentValues values = toInfoValues(subscription, false);
        values.putAll(toPreviewValues(subscription));
        values.put("id", subscription.getId());
        values.put("userId", subscription.getUserId());
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Sets the preview (updateTime, content, type of the latest message) of the row matched by id
     * + userId; the account info is left as it is. Nothing happens when there is no such row.
     */
    public void modifyModifyTime(Subscription subscription) {
        if (subscription == null || subscription.getId() == null || subscription.getUserId() == null) {
            return;
        }
        getDatabase().update(TABLE, toPreviewValues(subscription), "id=? and userId=?",
                new String[] { subscription.getId(), subscription.getUserId() });
    }

    /**
     * Syncs the user's system accounts with the server list: the listed ones are added or their
     * info updated, the user's other system accounts are removed. The user is the userId of the
     * list's entries, so an empty list changes nothing.
     */
    public void dealWithSysSubs(List<Subscription> subscriptions) {
        if (Validators.isEmpty(subscriptions)) {
            return;
        }
        String userId = null;
        for (Subscription subscription : subscriptions) {
            if (subscription != null && subscription.getUserId() != null) {
                userId = subscription.getUserId();
                break;
            }
        }
        if (userId != null) {
            replaceSubscriptions(subscriptions, userId, true);
        }
    }

    /**
     * Replaces the user's followed (non-system) accounts with the server list of the new version:
     * listed ones are added or their info updated, the others are removed (all of them for an
     * empty list).
     */
    public void publicAttendedVersionUP(List<Subscription> subscriptions, String userId) {
        if (userId == null) {
            return;
        }
        replaceSubscriptions(subscriptions, userId, false);
    }

    /**
     * In one transaction, removes the user's rows of the kind (system or not) that are not in the
     * list and adds or updates the listed ones as that kind.
     */
    private void replaceSubscriptions(List<Subscription> subscriptions, String userId, boolean isSys) {
        Set<String> newIds = new HashSet<String>();
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && subscription.getId() != null) {
                    newIds.add(subscription.getId());
                }
            }
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_SUBSCRIPTION_ID, false);
        sqlCreator.and("userId = ?", userId, true);
        sqlCreator.and("isSys = ?", isSys ? 1 : 0, true);

        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            List<String> oldIds = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiSubscriptionId());
            for (String oldId : oldIds) {
                if (!newIds.contains(oldId)) {
                    db.delete(TABLE, "id=? and userId=?", new String[] { oldId, userId });
                }
            }
            if (subscriptions != null) {
                for (Subscription subscription : subscriptions) {
                    if (subscription == null || subscription.getId() == null) {
                        continue;
                    }
                    ContentValues values = toInfoValues(subscription, isSys);
                    int updated = db.update(TABLE, values, "id=? and userId=?", new String[] { subscription.getId(), userId });
                    if (updated == 0) {
                        values.put("id", subscription.getId());
                        values.put("userId", userId);
                        db.insert(TABLE, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues toInfoValues(Subscription subscription, boolean isSys) {
        ContentValues values = new ContentValues();
        values.put("name", subscription.getName());
        values.put("iconUrl", subscription.getIconUrl());
        values.put("publicCode", subscription.getPublicCode());
        values.put("cancelEnable", subscription.isCancelEnable() ? 1 : 0);
        values.put("publicType", subscription.getPublicType());
        values.put("isShowInfo", subscription.getIsShowInfo());
        values.put("isShowAttention", subscription.getIsShowAttention());
        values.put("isSys", isSys ? 1 : 0);
        return values;
    }

    private static ContentValues toPreviewValues(Subscription subscription) {
        ContentValues values = new ContentValues();
        values.put("updateTime", subscription.getUpdateTime() == null ? null : Long.valueOf(subscription.getUpdateTime().getTime()));
        values.put("content", subscription.getContent());
        values.put("type", subscription.getType() == null ? null : Integer.valueOf(subscription.getType().getValue()));
        return values;
    }

    private class MultiSubscriptionId implements MultiRowMapper<String> {

        @Override
        public String mapRow(Cursor cursor, int n) throws SQLException {
            return cursor.getString(cursor.getColumnIndex("id"));
        }
    }

}
