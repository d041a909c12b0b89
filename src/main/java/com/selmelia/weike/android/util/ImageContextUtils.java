/*
 * Starts the two image sources the app uses: the system camera, writing to a location chosen here,
 * and the app's own multi-select album page. Before the camera is launched, its output location is
 * stored in PreferenceModel under KEY_TAKE_PIC_TEMP_URL, so the caller's result handler must read
 * that key to find the photo. Both methods answer through the caller's onActivityResult with the
 * given requestCode. They report problems with a toast rather than throwing.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;

/**
 * 打开相机拍照或打开相册多选图片
 */
public class ImageContextUtils {

    private static final String TAG = "ImageContextUtils";

    /** 拍照保存位置在 PreferenceModel 中的键（文件路径或 content:// 地址），拍照返回后读取 */
    public static final String KEY_TAKE_PIC_TEMP_URL = "take.pic.temp.url";

    /** 应用内相册多选页（AlbumActivity）的 action：选中的图片放入 TempAlbumResource 后以 RESULT_OK 返回 */
    public static final String ACTION_ALBUM_MULTI = "com.selmelia.weike.android.action.ALBUM_MULTI";

    /** 相册多选最多可选张数的 extra */
    public static final String EXTRA_MAX_COUNT = "max_count";

    /**
     * 打开相机拍照。照片位置记在 PreferenceModel 的 "take.pic.temp.url"：
     * Android 7.0 起为媒体库中新建图片的 content:// 地址（不能再把 file:// 地址交给相机），之前为应用目录下的文件路径
     */
    public static void getImageFromCamera(Activity activity, int requestCode) {
        // The millisecond timestamp keeps successive shots from sharing a display name or file
        // name.
        String name = "camera_" + System.currentTimeMillis();
        Uri output;
        String saved;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                // If the media store insert throws or returns null, output stays null and the
                // method stops with a toast before anything is saved.
                output = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                LogUtils.error(TAG, "create media store image failed", e);
                output = null;
            }
            // saved is the string form of whichever location the camera writes to, so the stored
            // value matches output on both branches.
            saved = output == null ? null : output.toString();
        } else {
            saved = FileUtils.getImageFileName(name);
            output = Uri.fromFile(new File(saved));
        }
        if (output == null) {
            ToastUtils.displayTextShort(activity, "无法创建照片文件");
            return;
        }
        // This is written before launching because the capture result arrives in a later callback
        // with no other record of the location; each new capture overwrites the previous value.
        PreferenceModel.instance(activity).saveSystemProperties(KEY_TAKE_PIC_TEMP_URL, saved, Types.STRING);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app write to, and read, the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no camera app exists, the preference written above stays set to the unused
            // location.
            ToastUtils.displayTextShort(activity, "没有可用的相机");
        }
    }

    /**
     * 打开应用内的相册多选页（ACTION_ALBUM_MULTI），最多选 maxCount 张；
     * 选中的图片由相册页放入 TempAlbumResource
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int maxCount) {
        // A non-positive maxCount means no picks are left, so the album is not opened at all; the
        // toast text itself states the cap of 9.
        if (maxCount <= 0) {
            ToastUtils.displayTextShort(activity, "最多只能选择9张图片");
            return;
        }
        Intent intent = new Intent(ACTION_ALBUM_MULTI);
        // Restricting the implicit intent to this package means only the app's own album page can
        // answer it.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "no album page for " + ACTION_ALBUM_MULTI);
            ToastUtils.displayTextShort(activity, "暂时无法打开相册");
        }
    }
}
