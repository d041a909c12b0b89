package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.weike.android.entity.LoginUser;

import java.sql.SQLException;

/**
 * Saved login accounts (table login_user, one row per region: username, password, auto-login
 * flag).
 */
public class LoginUserDaoAdapter extends BasicDao2 {

    private static final String TABLE = "login_user";
    private static final String FIND_LOGIN_USER = "SELECT * FROM " + TABLE;

    public LoginUserDaoAdapter() {
    }

    /**
     * Stores the account under its region (a null region counts as ""), replacing the previous one.
     */
    public void modifyLoginUser(LoginUser loginUser) {
        if (loginUser == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("region", loginUser.getRegion() == null ? "" : loginUser.getRegion());
        values.put("username", loginUser.getUsername());
        values.put("password", loginUser.getPassword());
        values.put("autoLogin", loginUser.isAutoLogin() ? 1 : 0);
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the account saved for the region (null counts as ""), or null when there is none
     */
    public LoginUser getLoginUser(String region) {
        SqlCreator sqlCreator = new SqlCreator(FIND_LOGIN_USER, false);
        sqlCreator.and("region = ?", region == null ? "" : region, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleLoginUser());
    }

    private class SingleLoginUser implements SingleRowMapper<LoginUser> {

        @Override
        public LoginUser mapRow(Cursor cursor) throws SQLException {
            LoginUser loginUser = new LoginUser();
            loginUser.setRegion(cursor.getString(cursor.getColumnIndex("region")));
            loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("autoLogin")) == 1);
            return loginUser;
        }
    }

}
