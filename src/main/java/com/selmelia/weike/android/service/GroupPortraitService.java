/*
 * Downloads group members' portraits and builds one composite group portrait, handling one queued
 * intent at a time on the IntentService worker thread. Each intent with a URL saves that portrait
 * under an MD5-derived name. The isEnd intent reads the URL list cached under "portrait" plus the
 * group id and stitches the portraits into a 200 by 200 bitmap, saved to a temp file named by the
 * group id. Without upload, the file is copied to the group portrait path and refresh broadcasts
 * follow. With upload, the file goes to cloud storage and its URL to the server's group icon
 * endpoint, and only a server success copies the file and broadcasts; failures send nothing.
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
public class GroupPortraitService extends IntentService {
    private static final String TAG = GroupPortraitService.class.getSimpleName();

    /**
     * Fields are overwritten by each intent in turn. The upload callbacks get the group, position
     * and user as parameters when the upload starts, so a later intent does not change them.
     */
    private String url;
    /**
     * Set only on the intent that should build the composite; an intent without the extra only
     * downloads.
     */
    private boolean isEnd;
    private String groupId;
    /**
     * Sent back in the "action.group.portrait.update" broadcast; -1 when the intent has none.
     */
    private int position = -1;
    /**
     * Chooses between upload, then server update, then copy, and a direct local copy.
     */
    private boolean needUpload = false;
    /**
     * Read only when needUpload is true, so otherwise the previous intent's user stays here.
     */
    private LoginedUser loginedUser;

    public GroupPortraitService() {
        super("GroupPortraitService");
    }

    /**
     * A null intent keeps all the previous field values, so the last download or composition runs
     * again.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.debug(TAG, "GroupPortraitService start");
        if (intent != null) {
            url = intent.getStringExtra("url");
            isEnd = intent.getBooleanExtra("isEnd", false);
            groupId = intent.getStringExtra("groupId");
            position = intent.getIntExtra("position", -1);
            needUpload = intent.getBooleanExtra("needUpload", false);
            if (needUpload) {
                loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
            }
        }

        // Composition follows only an isEnd intent; the download call comes first so its file can
        // pass the existence check in combinePortrait.
        if (Validators.isEmpty(url)) {
            if (isEnd) {
                combinePortrait();
            }
        } else {
            File file = new File(Constants.USER_PORTRAIT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            // MD5 of the URL names the file; combinePortrait uses the same rule to find it.
            String savePath = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
            FileUtils.loadVoiceUrl(url, savePath);

            if (isEnd) {
                combinePortrait();
            }
        }
    }

    /**
     * Builds, saves and publishes the composite from the cached URL list, using groupId, position,
     * needUpload and loginedUser from the fields.
     */
    private void combinePortrait() {

        if (!Validators.isEmpty(groupId)) {
            // 合成群头像
            @SuppressWarnings("unchecked")
            ArrayList<String> urls = (ArrayList<String>) CacheUtils.getObjectFromCache("portrait" + groupId);
            // No cached list means a silent return with no log or broadcast.
            if (urls == null) {
                return;
            }
            // Cleared before building, so a repeated isEnd intent for the group stops at the null
            // check.
            CacheUtils.clearObjectMemoryCache("portrait" + groupId);

            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // A null URL, a missing file or a failed file decode each fall back to, or drop, one
            // slot; for example, URLs a, null, b with b never downloaded give a's portrait and two
            // default avatars.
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

            // Empty only when the list was empty or every decode returned null.
            if (!Validators.isEmpty(bitmaps)) {
                int width = 200;
                Bitmap portrait = PuzzleBitmaps.createBitmap(width, width, bitmaps);
                if (portrait != null) {
                    File tempFile = new File(Constants.GROUP_PORTRAIT_PATH_TEMP);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    // One temp file per group id; modifyIcon finds it again by the same rule.
                    String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                    boolean isSuccess = BitmapUtils.saveBitmap2Local(portrait, tempPath);
                    if (isSuccess) {
                        LogUtils.debug(TAG, "群头像生成成功!groupId--" + groupId);
                        if (needUpload) {
                            // 上传云
                            String saveFileName = "/upload/group/avatar/" + DateUtils.getIndexName()
                                    + UUIDUtils.createId() + ".png";
                            LogUtils.debug(TAG, "又拍云地址:" + saveFileName);
                            // Fields are passed as arguments so later intents cannot change what
                            // the callbacks use.
                            upyUpload(tempPath, saveFileName, groupId, position, loginedUser);
                        } else {
                            String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                            // A failed copy skips the broadcasts, but the temp file is still
                            // deleted.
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
                        }
                    } else {
                        // Only logged; nothing is uploaded or broadcast.
                        LogUtils.debug(TAG, "群头像保存到本地失败");
                    }
                }
            } else {
                LogUtils.debug(TAG, "群头像生成失败");
            }

        }

    }

    /**
     * Uploads the temp file to the remote path; only a non-empty returned URL with a non-null user
     * reaches modifyIcon. No failure callback is set, so other outcomes produce no broadcast.
     */
    private void upyUpload(String fileName, String saveFilePath, final String groupId, final int position,
            final LoginedUser loginedUser) {
        LogUtils.debug("devuser", "群头像上传又拍云");
        Params params = new Params(fileName);
        CloudUploadTask task = new CloudUploadTask(this, false, saveFilePath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                LogUtils.debug("devuser", "群头像又拍云上传成功");
                String url = (String) result.getObject();
                if (!Validators.isEmpty(url) && loginedUser != null) {
                    modifyIcon(url, groupId, position, loginedUser);
                }
            }
        });
        task.execute(params);
    }

    /**
     * Sends the icon URL for the group to the server; on success copies the temp composite into
     * place, broadcasts and deletes the temp file. With no failure callback, a server failure
     * leaves the temp file and sends nothing.
     */
    private void modifyIcon(String url, final String groupId, final int position, LoginedUser loginedUser) {
        BaseHttpTask modifyIcontask = new BaseHttpTask(this, false);
        modifyIcontask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                LogUtils.debug("devuser", "群头像上传服务器成功");
                String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                // The local portrait changes only after the server accepts the icon.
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
            }
        });

        // Params go to the task in the order ticket, endpoint, form map; loginedUser is non-null
        // because upyUpload checks it.
        Params param1 = new Params(loginedUser.getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/modift_icon.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("iconUrl", url);
        Params param3 = new Params(paramsMap);
        modifyIcontask.execute(param1, param2, param3);
    }
}
