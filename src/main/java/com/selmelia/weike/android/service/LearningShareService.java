/*
 * Posts a learning circle entry to the server on the IntentService worker thread. It reads the
 * entry and an optional user from the intent, sends every field as form parameters to the user's
 * site together with the user's ticket, and reports the outcome as a toast. The post runs
 * synchronously, so queued intents are handled one at a time.
 */
package com.selmelia.weike.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台发表学习圈动态（如分享的网页）。extra：learningCircle（LearningCircle）、
 * loginedUser（LoginedUser，缺省为当前登录用户）。
 */
public class LearningShareService extends IntentService {

    /** 发表学习圈动态的地址（站点地址之后的路径） */
    public static final String SAVE_LEARNING_PATH = "/learning/circle/save.htm";

    private static final String TAG = LearningShareService.class.getSimpleName();

    public LearningShareService() {
        super("LearningShareService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        LearningCircle circle = (LearningCircle) intent.getSerializableExtra("learningCircle");
        LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
        // Without an explicit user, the current login from AppApplication is used.
        if (loginedUser == null) {
            loginedUser = AppApplication.getLoginedUser();
        }
        // When the entry is missing, nothing is sent and no tip is shown.
        if (circle == null) {
            return;
        }
        Results results;
        // A user with no site configuration cannot form a URL, so this becomes a failure shown as
        // a tip.
        if (loginedUser.getWebsiteConfig() == null) {
            results = new Results(false, "请先登录");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", circle.getId());
            params.put("userId", circle.getUserId());
            params.put("words", circle.getWords());
            // Numeric fields are sent as decimal text; for example, a share type of 4 becomes "4".
            params.put("shareType", String.valueOf(circle.getShareType()));
            params.put("pictures", circle.getPictures());
            params.put("sounds", circle.getSounds());
            params.put("timeLength", String.valueOf(circle.getTimeLength()));
            params.put("docId", circle.getDocId());
            params.put("docName", circle.getDocName());
            params.put("docType", String.valueOf(circle.getDocType()));
            params.put("docSize", circle.getDocSize());
            params.put("docPath", circle.getDocPath());
            params.put("webTitle", circle.getWebTitle());
            params.put("webCoverPic", circle.getWebCoverPic());
            params.put("webRemark", circle.getWebRemark());
            params.put("webUrl", circle.getWebUrl());
            params.put("webParam", circle.getWebParam());
            params.put("creationTime", String.valueOf(circle.getCreationTime()));
            // No data callback is given because only success or failure is used here.
            results = BaseHttpTask.post(loginedUser.getTicket(), loginedUser.getWebsiteConfig().getEtohUrl() + SAVE_LEARNING_PATH,
                    params, null);
        }
        String tip;
        if (results.isSuccess()) {
            tip = "分享成功";
        } else {
            LogUtils.error(TAG, "学习圈分享失败：" + results.getMessage());
            // A message "timeout" yields "分享失败：timeout", while an empty or null message gives just
            // "分享失败".
            tip = TextUtils.isEmpty(results.getMessage()) ? "分享失败" : "分享失败：" + results.getMessage();
        }
        final String text = tip;
        // The worker thread is not the main thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
