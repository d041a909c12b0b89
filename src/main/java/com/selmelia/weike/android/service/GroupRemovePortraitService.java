/*
 * Downloads group members' avatars and, on the intent marked as the last, combines a group's
 * cached avatar list into one 200x200 group portrait. onHandleIntent copies each intent's extras
 * into instance fields, and combinePortrait reads them. IntentService handles intents one at a
 * time, so a batch is a sequence of download intents ending with one whose isEnd is true. Without
 * upload, the image is copied straight into the group portrait directory. With upload, upyUpload
 * sends it to UpYun and modifyIcon then reports the new URL to the server, and
 * sendGroupIconBroadCast announces the final success or failure.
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
import com.selmelia.weike.android.entity.EtohUser;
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
 * 多人头像组合-调用队列版
 * 
 */
public class GroupRemovePortraitService extends IntentService
{

    private static final String TAG = GroupRemovePortraitService.class.getSimpleName();
    /**
     * Avatar to download for the current intent; when empty, the intent can only trigger
     * combining.
     */
    private String              url;
    /**
     * Only an intent with this set to true builds the combined portrait.
     */
    private boolean             isEnd;
    private String              groupId;
    /**
     * -1 means no position was supplied; the value is only passed on in the portrait-update
     * broadcast.
     */
    private int                 position  = -1;
    /**
     * Chooses the upload path in combinePortrait; the default here and in the intent read is
     * false, giving a local-only update.
     */
    private boolean             needUpload;
    private LoginedUser         loginedUser;
    private EtohUser            etohUser;
    private String              toId;

    public GroupRemovePortraitService()
    {
        // Names the worker thread that IntentService uses to run onHandleIntent.
        super("GroupRemovePortraitService");
        needUpload = false;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtils.debug(TAG, "GroupRemovePortraitService start");
        // With a null intent no field is reassigned, so the values from the previously handled
        // intent are used.
        if (null != intent)
        {
            url = intent.getStringExtra("url");
            isEnd = intent.getBooleanExtra("isEnd", false);
            groupId = intent.getStringExtra("groupId");
            position = intent.getIntExtra("position", -1);
            needUpload = intent.getBooleanExtra("needUpload", false);
            if (needUpload)
            {
                // loginedUser is only replaced when upload is requested, and only the upload path
                // reads it.
                loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
            }
            etohUser = (EtohUser) intent.getSerializableExtra("etohUser");
            toId = intent.getStringExtra("toId");
        }

        // An empty url with isEnd set runs combinePortrait alone, working from files downloaded by
        // earlier intents.
        if (Validators.isEmpty(url))
        {
            if (isEnd)
            {
                combinePortrait();
            }
        }
        else
        {
            // 下载到本地
            File file = new File(Constants.USER_PORTRAIT_PATH);
            if (!file.exists())
            {
                file.mkdirs();
            }

            // The file is named by the MD5 of its URL, and combinePortrait rebuilds the same name
            // to find it, so the directory and hash must match in both places.
            String savePath = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);

            FileUtils.loadVoiceUrl(url, savePath);
            if (isEnd)
            {
                combinePortrait();
            }
        }
    }

    // 图片生成
    private void combinePortrait()
    {
        // Without a group id there is neither a cache key nor an output file name, so nothing is
        // produced.
        if (Validators.isEmpty(groupId))
        {
            return;
        }
        // 从缓存里获取头像列表
        ArrayList<String> urls = (ArrayList<String>) CacheUtils.getObjectFromCache("portrait" + groupId);
        if (urls != null)
        {
            // The entry is removed as soon as it is read, so a second final intent for the same
            // group finds nothing and does nothing.
            CacheUtils.clearObjectMemoryCache("portrait" + groupId);

            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            Bitmap defaultMap = null;
            String path = null;
            Bitmap bitmap = null;
            for (String url : urls)
            {
                // A null URL becomes a default-avatar tile. Example: four URLs with one null and
                // one file not yet downloaded give two loaded bitmaps and two defaults, so four
                // tiles, unless a decode returns null and drops that slot.
                if (url == null)
                {
                    defaultMap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                    if (defaultMap != null)
                    {
                        bitmaps.add(defaultMap);
                    }
                    continue;
                }
                path = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
                File file = new File(path);
                if (file.exists())
                {
                    bitmap = BitmapUtils.getLoacalBitmap(path);
                    if (bitmap != null)
                    {
                        bitmaps.add(bitmap);
                    }
                }
                else
                {
                    defaultMap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                    if (defaultMap != null)
                    {
                        bitmaps.add(defaultMap);
                    }
                }
            }
            // The list is empty only if every decode failed or the cached list had no entries.
            if (!Validators.isEmpty(bitmaps))
            {
                // The same value is used for width and height, so the group portrait is a 200x200
                // square.
                int width = 200;
                Bitmap portrait = PuzzleBitmaps.createBitmap(width, width, bitmaps);
                if (portrait != null)
                {
                    // 群头像临时目录
                    File localFile = new File(Constants.GROUP_PORTRAIT_PATH_TEMP);
                    if (!localFile.exists())
                    {
                        localFile.mkdirs();
                    }
                    // The temporary file is named by groupId alone, and modifyIcon's callback
                    // rebuilds the same path, so this naming must stay in step with it.
                    String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                    boolean isSuccess = BitmapUtils.saveBitmap2Local(portrait, tempPath);
                    if (isSuccess)
                    {
                        LogUtils.debug(TAG, "群头像生成成功!groupId--" + groupId);
                        if (needUpload)
                        {
                            // The remote name is a fixed folder, then the DateUtils index, then a
                            // fresh UUID, so every upload gets a new object path.
                            String saveFileName = "/upload/group/avatar/" + DateUtils.getIndexName() + UUIDUtils.createId()
                                    + ".png";
                            LogUtils.debug(TAG, "又拍云地址:" + saveFileName);
                            // The fields are passed as arguments because a later intent may
                            // overwrite them before the asynchronous callbacks run.
                            upyUpload(tempPath, saveFileName, groupId, position, loginedUser, etohUser, toId);
                        }
                        else
                        {
                            // 生成的图片文件copy至本地
                            String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                            boolean success = FileUtils.copyFile(tempPath, filePath);
                            if (success)
                            {
                                // The first broadcast asks for a general local refresh; the second
                                // carries the list position whose portrait changed.
                                Intent intent = new Intent("notification_broadcast");
                                intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                                sendBroadcast(intent);

                                // 头像更新广播
                                Intent pintent = new Intent("action.group.portrait.update");
                                pintent.putExtra("position", position);
                                sendBroadcast(pintent);
                            }
                            // The temporary file is deleted whether or not the copy succeeded.
                            File file = new File(tempPath);
                            if (file.exists())
                            {
                                file.delete();
                            }
                        }
                    }
                    else
                    {
                        LogUtils.debug(TAG, "群头像保存到本地失败");

                    }
                }
            }
            else
            {
                LogUtils.debug(TAG, "群头像生成失败");
            }
        }
    }

    // 上传到又拍云；群、位置、用户和成员作为参数带给回调，之后的 intent 不会改变它们
    private void upyUpload(String fileName, String saveFileName, final String groupId, final int position,
            final LoginedUser loginedUser, final EtohUser etohUser, final String toId)
    {
        LogUtils.debug("devlog", "群头像上传又拍云");
        // The task gets the local temporary file path as its only parameter; the remote name was
        // given to the constructor.
        Params params = new Params(fileName);
        CloudUploadTask task = new CloudUploadTask(this, false, saveFileName);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result)
            {
                LogUtils.debug("devlog", "群头像又拍云上传成功");
                // The success result is expected to hold the uploaded file's URL as a String.
                String url = (String) result.getObject();
                // Both values are needed: the URL becomes iconUrl, and loginedUser supplies the
                // ticket and base URL in modifyIcon. If either is missing, a failure broadcast is
                // sent instead.
                if (!Validators.isEmpty(url) && loginedUser != null)
                {
                    // 上传服务器
                    modifyIcon(url, groupId, position, loginedUser, etohUser, toId);
                }
                else
                {
                    // No request reaches the server on this path, so only the failure broadcast is
                    // sent.
                    sendGroupIconBroadCast(false, etohUser, toId);
                }
            }

        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result)
            {
                // 上传失败
                sendGroupIconBroadCast(false, etohUser, toId);
            }
        });

        task.execute(params);
    }

    private void modifyIcon(String url, final String groupId, final int position, LoginedUser loginedUser,
            final EtohUser etohUser, final String toId)
    {
        BaseHttpTask modifyIcontask = new BaseHttpTask(this, false);
        modifyIcontask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result)
            {
                LogUtils.debug("devlog", "群头像上传服务器成功");
                // 复制、广播
                String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                boolean success = FileUtils.copyFile(tempPath, filePath);
                if (success)
                {
                    Intent intent = new Intent("notification_broadcast");
                    intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                    sendBroadcast(intent);

                    // 头像更新广播
                    Intent pintent = new Intent("action.group.portrait.update");
                    pintent.putExtra("position", position);
                    sendBroadcast(pintent);
                }
                // The file is deleted even when the copy failed.
                File file = new File(tempPath);
                if (file.exists())
                {
                    file.delete();
                }
                // The success broadcast is sent after the server accepted the icon, even if the
                // local copy above failed.
                sendGroupIconBroadCast(true, etohUser, toId);
            }
        });
        modifyIcontask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result)
            {
                // 上传失败
                sendGroupIconBroadCast(false, etohUser, toId);
            }
        });
        // Parameters are passed in a fixed order: ticket first, then the endpoint URL, then the
        // form fields.
        Params param1 = new Params(loginedUser.getTicket());
        // The endpoint is built from the base URL in the logged-in user's website configuration.
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/modift_icon.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("iconUrl", url);
        Params param3 = new Params(paramsMap);
        modifyIcontask.execute(param1, param2, param3);
    }

    private void sendGroupIconBroadCast(boolean isSuccess, EtohUser etohUser, String toId)
    {
        LogUtils.debug("devlog", "GroupRemovePortraitService发送群头像广播；success：" + isSuccess);
        // Success broadcasts the member and target with broadcast type 6. Failure sends the
        // delete-upload action with isSuccess and isTimeOut both false, and the same failure is
        // reported whether the cloud upload or the server update failed.
        if (isSuccess)
        {
            // 广播群头像最新信息
            Intent intent = new Intent("msg.client.service.broadcast");
            intent.putExtra("etohUser", etohUser);
            intent.putExtra("toId", toId);
            intent.putExtra("broadcast.type", 6);
            sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent("action.group.portrait.delete.upload");
            intent.putExtra("isSuccess", false);
            intent.putExtra("isTimeOut", false);
            sendBroadcast(intent);
        }
    }
}
