package com.selmelia.weike.android.model.user;

import android.content.Context;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;

/**
 * Account model: reads the login accounts saved per region.
 */
public class UserModel {

    private final Context context;

    public UserModel(Context context) {
        this.context = context;
    }

    /**
     * @return the login account saved for the region; when none is saved, an empty one (no
     *         username, no auto-login) of that region, never null
     */
    public LoginUser getLoginUser(String region) {
        LoginUser loginUser = DBManager.getLoginUserDaoAdapter().getLoginUser(region);
        if (loginUser == null) {
            loginUser = new LoginUser();
            loginUser.setRegion(region);
        }
        return loginUser;
    }

}
