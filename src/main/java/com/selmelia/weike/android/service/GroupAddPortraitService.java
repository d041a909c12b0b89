/*
 * Downloads group members' portraits and then builds, saves and optionally uploads one composite
 * group portrait, one queued intent at a time on the IntentService worker thread. An intent with a
 * URL downloads that portrait into the user portrait directory, under a name made from the MD5 of
 * the URL. The intent flagged isEnd reads the member URL list cached under "portrait" plus the
 * group id and stitches the portraits into a 200 by 200 bitmap. The bitmap is saved to a temp file
 * named by the group id. Without upload, that file is copied to the group portrait path and
 * refresh broadcasts go out. With upload, the file goes to cloud storage, its URL is sent to the
 * server's group icon endpoint, and an "action.group.portrait.add.upload" broadcast reports
 * success with the member ids.
 */
package com.selmelia.weike.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.asynctask.CloudUploadTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.view.CombineBitmap.PuzzleBitmaps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述: 群头像服务类 </br>
 */
public class GroupAddPortraitService extends IntentService {
    /**
     * Fields are overwritten by each intent in turn. The upload callbacks get the group, position,
     * user and member ids as parameters when the upload starts, so a later intent does not change
     * them.
     */
    private static final String TAG = GroupAddPortraitService.class.getSimpleName();

    /**
     * Member portrait URL from the current intent; when it is empty the intent only builds the
     * composite, and only if isEnd is set.
     */
    private String url;
    /**
     * Set only on the intent that should build the composite; defaults to false, so an intent
     * without the extra only downloads.
     */
    private boolean isEnd;
    private String groupId;
    /**
     * Sent back in the "action.group.portrait.update" broadcast; -1 when the intent has no
     * position.
     */
    private int position = -1;
    /**
     * Chooses between upload, then server update, then copy, and a direct local copy once the
     * composite is saved.
     */
    private boolean needUpload = false;
    /**
     * Read only when needUpload is true, so on other intents the previous intent's user stays
     * here; it is used only on the upload path.
     */
    private LoginedUser loginedUser;
    /**
     * Replaced by every non-null intent and becomes null when the extra is absent; it is only
     * handed on to the upload result broadcasts.
     */
    private ArrayList<String> memberUserIds = new ArrayList<String>();

    public GroupAddPortraitService() {
        super("GroupAddPortraitService");
    }

    /**
     * A null intent leaves every field as the previous intent set it, so the same download or
     * composition runs again on those values.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.debug(TAG, "GroupAddPortraitService start");
        if (intent != null) {
            url = intent.getStringExtra("url");
            isEnd = intent.getBooleanExtra("isEnd", false);
            groupId = intent.getStringExtra("groupId");
            position = intent.getIntExtra("position", -1);
            needUpload = intent.getBooleanExtra("needUpload", false);
            if (needUpload) {
                loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
            }
            memberUserIds = intent.getStringArrayListExtra("memberUserIds");
        }

        // Both branches build the composite only when isEnd is set; in the download branch the
        // download call is made first, so its file can pass the existence check in
        // combinePortrait.
        if (Validators.isEmpty(url)) {
            if (isEnd) {
                combinePortrait();
            }
        } else {
            File file = new File(Constants.USER_PORTRAIT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Same name rule as in combinePortrait, MD5 of the URL appended to the portrait
            // directory; this is how a downloaded file is found again for its slot in the
            // composite.
            String savePath = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
            FileUtils.loadVoiceUrl(url, savePath);

            if (isEnd) {
                combinePortrait();
            }
        }
    }

    /**
     * Turns the cached URL list into one bitmap, saves it to the temp path and then either uploads
     * it or publishes it locally; it reads groupId, position, needUpload, loginedUser and
     * memberUserIds from the fields.
     */
    private void combinePortrait() {

        if (!Validators.isEmpty(groupId)) {
            // 合成群头像
            @SuppressWarnings("unchecked")
            ArrayList<String> urls = (ArrayList<String>) CacheUtils.getObjectFromCache("portrait" + groupId);
            // With no cached list the method returns without logging or broadcasting, even when
            // needUpload is set.
            if (urls == null) {
                return;
            }
            // The entry is cleared before building, so a second isEnd intent for the same group
            // finds nothing and stops at the null check.
            CacheUtils.clearObjectMemoryCache("portrait" + groupId);

            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // Each entry adds at most one bitmap. For example, three URLs where one is null and
            // one was never downloaded give two default avatars and one decoded file, unless a
            // decode returns null.
            for (String url : urls) {
                if (url == null) {
                    // 使用默认头像
                    Bitmap defaultMap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                    if (defaultMap != null) {
                        bitmaps.add(defaultMap);
                    }
                } else {
                    String path = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapUtils.getLoacalBitmap(path);
                        if (bitmap != null) {
                            bitmaps.add(bitmap);
                        }
                    } else {
                        // 使用默认头像
                        Bitmap defaultMap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                        if (defaultMap != null) {
                            bitmaps.add(defaultMap);
                        }
                    }
                }
            }

            // Empty only when the cached list was empty or every decode returned null.
            if (!Validators.isEmpty(bitmaps)) {
                int width = 200;
                Bitmap portrait = PuzzleBitmaps.createBitmap(width, width, bitmaps);
                if (portrait != null) {
                    File tempFile = new File(Constants.GROUP_PORTRAIT_PATH_TEMP);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    // Keyed by group id alone, so a newer composite for the same group overwrites
                    // it; modifyIcon rebuilds this same path from groupId to find the file.
                    String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                    boolean isSuccess = BitmapUtils.saveBitmap2Local(portrait, tempPath);
                    if (isSuccess) {
                        LogUtils.debug(TAG, "群头像生成成功!groupId--" + groupId);
                        if (needUpload) {
                            // 上传云
                            String saveFileName = "/upload/group/avatar/" + DateUtils.getIndexName()
                                    + UUIDUtils.createId() + ".png";
                            LogUtils.debug(TAG, "又拍云地址:" + saveFileName);
                            // The current field values are passed as arguments, so the callbacks
                            // keep them when a later intent overwrites the fields.
                            upyUpload(tempPath, saveFileName, groupId, position, loginedUser, memberUserIds);
                        } else {
                            String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                            // If the copy fails, no broadcast is sent, but the temp file is still
                            // deleted below.
                            boolean success = FileUtils.copyFile(tempPath, filePath);

                            if (success) {
                                // A LOCAL_REFRESH notification broadcast, then the position of the
                                // group that changed.
                                Intent intent = new Intent("notification_broadcast");
                                intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                                sendBroadcast(intent);

                                Intent portraitIntent = new Intent("action.group.portrait.update");
                                portraitIntent.putExtra("position", position);
                                sendBroadcast(portraitIntent);
                            }

                            File file = new File(tempPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        // Save failure is only logged; no broadcast is sent and nothing is
                        // uploaded.
                        LogUtils.debug(TAG, "群头像保存到本地失败");
                    }
                }
            } else {
                LogUtils.debug(TAG, "群头像生成失败");
            }

        }

    }

    /**
     * Uploads the local file at fileName to the remote path saveFilePath. A non-empty returned URL
     * with a non-null user goes on to modifyIcon; an empty URL, a null user or a failed upload
     * ends in a failure broadcast.
     */
    private void upyUpload(String fileName, String saveFilePath, final String groupId, final int position,
            final LoginedUser loginedUser, final ArrayList<String> memberUserIds) {
        LogUtils.debug("devuser", "群头像上传又拍云");
        Params params = new Params(fileName);
        CloudUploadTask task = new CloudUploadTask(this, false, saveFilePath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                LogUtils.debug("devuser", "群头像又拍云上传成功");
                // The upload task's result object is cast to the uploaded file's URL.
                String url = (String) result.getObject();
                if (!Validators.isEmpty(url) && loginedUser != null) {
                    modifyIcon(url, groupId, position, loginedUser, memberUserIds);
                } else {
                    sendGroupIconBroadCast(false, memberUserIds);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                sendGroupIconBroadCast(false, memberUserIds);
            }
        });
        task.execute(params);
    }

    /**
     * Sends the new icon URL to the server for the group, then copies the temp composite into
     * place and broadcasts. The task gets its params in the order ticket, endpoint, form map.
     */
    private void modifyIcon(String url, final String groupId, final int position, LoginedUser loginedUser,
            final ArrayList<String> memberUserIds) {
        BaseHttpTask modifyIcontask = new BaseHttpTask(this, false);
        modifyIcontask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                LogUtils.debug("devuser", "群头像上传服务器成功");
                // Rebuilt from groupId, so it must still hold this group's composite when the
                // server answers.
                String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                // The local portrait is replaced only after the server accepts the new icon.
                boolean success = FileUtils.copyFile(tempPath, filePath);

                if (success) {
                    Intent intent = new Intent("notification_broadcast");
                    intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                    sendBroadcast(intent);

                    Intent portraitIntent = new Intent("action.group.portrait.update");
                    portraitIntent.putExtra("position", position);
                    sendBroadcast(portraitIntent);
                }

                File file = new File(tempPath);
                if (file.exists()) {
                    file.delete();
                }

                // Reported as success whether or not the copy above worked.
                sendGroupIconBroadCast(true, memberUserIds);
            }
        });

        modifyIcontask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                sendGroupIconBroadCast(false, memberUserIds);
            }
        });
        // loginedUser is non-null here because upyUpload checks it before calling.
        Params param1 = new Params(loginedUser.getTicket());
        // Endpoint built from the base URL in the user's website config.
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/modift_icon.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("iconUrl", url);
        Params param3 = new Params(paramsMap);
        modifyIcontask.execute(param1, param2, param3);
    }

    /**
     * Reports the upload result with the member ids of the intent that started the upload.
     */
    private void sendGroupIconBroadCast(boolean isSuccess, ArrayList<String> memberUserIds) {
        LogUtils.debug("devuser", "GroupAddPortraitService发送群头像广播；success：" + isSuccess);
        Intent intent = new Intent("action.group.portrait.add.upload");
        intent.putExtra("isSuccess", isSuccess);
        // May be null when the starting intent had no member ids.
        intent.putExtra("memberUserIds", memberUserIds);
        sendBroadcast(intent);
    }
}
