/*
 * Shares a document already stored on the server to one or more classes. onHandleIntent reads the
 * share and the user, then calls NoticeService2.sendShare with no pictures, no sound and a null
 * vote, so nothing is uploaded. It reports the outcome through NoticeService2's toast helpers.
 */
package com.selmelia.weike.android.service.clazzcircle;

import android.app.IntentService;
import android.content.Intent;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;

/**
 * 后台把文档分享到班级圈：文档已在服务器上（share 中的 docId、docPath 等），按每个班级各提交一条。
 * extra：share（GroupShare）、loginedUser（LoginedUser，缺省为当前登录用户）。
 */
public class ShareService extends IntentService {

    public ShareService() {
        super("ShareService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        GroupShare share = (GroupShare) intent.getSerializableExtra("share");
        LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
        if (loginedUser == null) {
            loginedUser = AppApplication.getLoginedUser();
        }
        if (share == null) {
            return;
        }
        // Empty strings rather than null go out as pictures and sounds, and the share's docPath is
        // posted unchanged.
        Results results = NoticeService2.sendShare(loginedUser, share, "", "", null);
        if (results.isSuccess()) {
            NoticeService2.showToast(this, "分享成功");
        } else {
            NoticeService2.fail(this, "分享失败", results);
        }
    }
}
