package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.Friend;

import java.util.List;

/**
 * Friend relations of the logged-in user with their remark names (table friend, one row per
 * userId + friendUserId).
 */
public class FriendDaoAdapter extends BasicDao2 {

    private static final String TABLE = "friend";

    public FriendDaoAdapter() {
    }

    /**
     * Sets the remark name of each friend row matched by userId + friendUserId, in one
     * transaction. A friend without a row yet gets one, so the remark is kept.
     */
    public void batchUpdateFriendRemark(List<Friend> friends) {
        if (Validators.isEmpty(friends)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Friend friend : friends) {
                if (friend == null || Validators.isEmpty(friend.getUserId()) || Validators.isEmpty(friend.getFriendUserId())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("remarkName", friend.getRemarkName());
                int updated = db.update(TABLE, values, "userId=? and friendUserId=?",
                        new String[] { friend.getUserId(), friend.getFriendUserId() });
                if (updated == 0) {
                    values.put("userId", friend.getUserId());
                    values.put("friendUserId", friend.getFriendUserId());
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
