package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * 上传本地文件（唯一参数为文件路径）到云存储的 remotePath 下，成功时 Results.getObject() 为文件的访问地址。
 * 云存储地址取自设置 cloud.url。
 */
public class CloudUploadTask extends BaseHttpTask {
    public static final String CLOUD_URL = "cloud.url";

    private final String remotePath;

    public CloudUploadTask(Context context, boolean showProgress, String remotePath) {
        super(context, showProgress);
        this.remotePath = remotePath;
    }

    @Override
    protected Results doInBackground(Params... params) {
        return upload(getContext(), params[0].getString(), remotePath);
    }

    /**
     * 同步上传，不抛异常
     */
    public static Results upload(Context context, String localPath, String remotePath) {
        String cloudUrl = PreferenceModel.instance(context).getString(CLOUD_URL, context.getString(R.string.cloud_url));
        try {
            byte[] body = Files.readAllBytes(new File(localPath).toPath());
            return send(cloudUrl + "/upload?path=" + URLEncoder.encode(remotePath, "UTF-8"), "application/octet-stream", body,
                    new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject data) {
                            return data.getString("url");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            return new Results(false, e.getMessage());
        } catch (IOException e) {
            return new Results(false, "文件读取失败");
        }
    }
}
