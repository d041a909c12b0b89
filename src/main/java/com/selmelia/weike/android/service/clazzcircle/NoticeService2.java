/*
 * Sends a class-circle notice or vote in the background. onHandleIntent reads the share and the
 * user from the intent, then uploads each picture, the sound and a local document one after
 * another through CloudUploadTask. It stops with a toast at the first failed upload. Only after
 * every upload succeeds does it call sendShare, which posts one request per class; ShareService
 * also calls sendShare, with empty pictures and sounds. fail and showToast post their text to the
 * main looper because onHandleIntent runs on the IntentService worker thread.
 */
package com.selmelia.weike.android.service.clazzcircle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.asynctask.CloudUploadTask;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台发送班级圈通知或投票：先把通知的图片（extra "image_urls"）、语音和本地文档（docPath 为本机文件时）上传到云存储，
 * 再按 share 的每个班级（groupId 与 id 均以逗号分隔、一一对应）各提交一条。
 * 投票另带 voteOptions：share 中投票的选项（序号从 1 起）的 JSON 数组。
 * extra：share（GroupShare）、loginedUser（LoginedUser，缺省为当前登录用户）、vote（投票选项 JSON 数组文字）、image_urls（String[]）。
 */
public class NoticeService2 extends IntentService {

    /** 提交班级圈内容的地址（站点地址之后的路径） */
    public static final String SAVE_SHARE_PATH = "/clazzcircle/share/save.htm";

    private static final String TAG = NoticeService2.class.getSimpleName();

    /**
     * The name is given to the IntentService worker thread.
     */
    public NoticeService2() {
        super("NoticeService2");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        GroupShare share = (GroupShare) intent.getSerializableExtra("share");
        LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
        // From here on the user must be non-null, because remotePath and sendShare call its
        // getters.
        if (loginedUser == null) {
            loginedUser = AppApplication.getLoginedUser();
        }
        if (share == null) {
            return;
        }
        String vote = intent.getStringExtra("vote");
        // Only a missing extra falls back to the share's vote text; an empty string from the extra
        // is kept as it is.
        if (vote == null) {
            vote = share.getVoteText();
        }

        String[] imagePaths = intent.getStringArrayExtra("image_urls");
        // The extra wins. The share's comma-separated pictures are used only when the extra is
        // absent, e.g. "a.jpg,b.jpg" gives two paths. An empty array extra is kept and uploads
        // nothing.
        if (imagePaths == null && !TextUtils.isEmpty(share.getPictures())) {
            imagePaths = share.getPictures().split(",");
        }
        List<String> pictureUrls = new ArrayList<String>();
        if (imagePaths != null) {
            for (String path : imagePaths) {
                // Empty entries, such as the one in "a.jpg,,b.jpg", are skipped rather than
                // uploaded.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                Results upload = CloudUploadTask.upload(this, path, remotePath(loginedUser, path));
                // Uploads run one by one, and pictures uploaded before a failure are not removed.
                if (!upload.isSuccess()) {
                    fail(this, "图片上传失败", upload);
                    return;
                }
                // The upload result object is taken as the remote address, and pictureUrls keeps
                // the order of the paths.
                pictureUrls.add((String) upload.getObject());
            }
        }
        // Stays empty when there is no sound, so the post carries an empty sounds value rather
        // than null.
        String soundUrl = "";
        if (!TextUtils.isEmpty(share.getSounds())) {
            Results upload = CloudUploadTask.upload(this, share.getSounds(), remotePath(loginedUser, share.getSounds()));
            if (!upload.isSuccess()) {
                fail(this, "语音上传失败", upload);
                return;
            }
            soundUrl = (String) upload.getObject();
        }
        // Only a docPath naming an existing local file is uploaded. Any other docPath, for
        // instance one already on the server, fails isFile and is posted unchanged.
        if (share.getDocPath() != null && new File(share.getDocPath()).isFile()) {
            // Stored as docId plus the type's extension, as "my documents" are, so that file names
            // need no escaping in the address and never overwrite each other.
            String name = share.getDocId() + DocumentTypeEnums.getTypeExt(share.getDocType());
            Results upload = CloudUploadTask.upload(this, share.getDocPath(), remotePath(loginedUser, name));
            if (!upload.isSuccess()) {
                fail(this, "文档上传失败", upload);
                return;
            }
            // Replaces the share's docPath with the uploaded address, so sendShare posts the
            // remote location as docPath.
            share.setDocPath((String) upload.getObject());
        }
        // Joins picture addresses with commas in upload order, e.g. two addresses give "u1,u2"; no
        // pictures give "".
        Results results = sendShare(loginedUser, share, TextUtils.join(",", pictureUrls), soundUrl, vote);
        if (results.isSuccess()) {
            showToast(this, "发送成功");
        } else {
            fail(this, "发送失败", results);
        }
    }

    /**
     * 按班级逐个提交，遇到失败即停止；返回最后一次提交的结果
     *
     * @param pictures 图片访问地址，逗号分隔
     * @param sounds 语音访问地址
     * @param vote 投票选项 JSON 数组文字，非投票时为 null
     */
    static Results sendShare(LoginedUser loginedUser, GroupShare share, String pictures, String sounds, String vote) {
        // Without a website config there is no base address to post to, and without a groupId
        // there is no class. Either case returns a failed Results without making any request.
        if (loginedUser.getWebsiteConfig() == null || TextUtils.isEmpty(share.getGroupId())) {
            return new Results(false, "请先登录并选择班级");
        }
        String[] groupIds = share.getGroupId().split(",");
        // Ids pair with group ids by position. groupId "g1,g2" with id "s1" posts id s1 for g1 and
        // a null id for g2; a null id leaves every class without one.
        String[] shareIds = share.getId() == null ? new String[0] : share.getId().split(",");
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + SAVE_SHARE_PATH;
        // Returned only when the loop never runs, e.g. groupId "," splits to an empty array
        // because split drops trailing empty strings.
        Results results = new Results(false, "没有要发送的班级");
        for (int i = 0; i < groupIds.length; i++) {
            // A fresh map is built per class; only id and groupId differ between requests.
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", i < shareIds.length ? shareIds[i] : null);
            params.put("groupId", groupIds[i]);
            params.put("userId", share.getUserId());
            params.put("words", share.getWords());
            params.put("shareType", String.valueOf(share.getShareType()));
            params.put("urgent", share.getUrgent());
            params.put("pictures", pictures);
            params.put("sounds", sounds);
            params.put("timeLength", String.valueOf(share.getTimeLength()));
            params.put("signSwitch", String.valueOf(share.getSignSwitch()));
            params.put("shareSource", share.getShareSource());
            params.put("creationTime", String.valueOf(share.getCreationTime()));
            params.put("vote", vote);
            // voteOptions is sent only when the share carries a vote object, serialized by
            // fastjson from its option list.
            if (share.getVote() != null) {
                params.put("voteOptions", JSON.toJSONString(share.getVote().getOptionList()));
            }
            // Document fields go out only when docId is non-empty.
            if (!TextUtils.isEmpty(share.getDocId())) {
                params.put("docId", share.getDocId());
                params.put("docName", share.getDocName());
                params.put("docPath", share.getDocPath());
                params.put("docType", String.valueOf(share.getDocType()));
                params.put("docSize", share.getDocSize());
            }
            // post returns its Results directly, so this blocks and must run off the main thread,
            // as both services do.
            results = BaseHttpTask.post(loginedUser.getTicket(), url, params, null);
            // Stops at the first failing class. Classes before it stay posted, e.g. with three
            // classes and a failure on the second, the third is never sent.
            if (!results.isSuccess()) {
                return results;
            }
        }
        // When every class succeeds, the last class's result stands for the whole batch.
        return results;
    }

    /**
     * 云存储中的路径：clazzcircle/用户id/文件名
     */
    private static String remotePath(LoginedUser loginedUser, String localPath) {
        // Keeps only the last path segment, e.g. /sdcard/DCIM/a.jpg for user 7 becomes
        // clazzcircle/7/a.jpg.
        return "clazzcircle/" + loginedUser.getUserId() + "/" + new File(localPath).getName();
    }

    /**
     * Logs the tip with the message, then toasts the tip alone when the message is empty,
     * otherwise "tip：message".
     */
    static void fail(Context context, String tip, Results results) {
        LogUtils.error(TAG, tip + "：" + results.getMessage());
        showToast(context, TextUtils.isEmpty(results.getMessage()) ? tip : tip + "：" + results.getMessage());
    }

    /**
     * 在主线程提示
     */
    static void showToast(final Context context, final String text) {
        // The worker thread ends after onHandleIntent, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context because the service may already be destroyed when
                // the runnable runs.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
