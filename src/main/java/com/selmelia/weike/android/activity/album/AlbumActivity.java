/*
 * This activity has no layout of its own. It launches the system image picker once, and its result
 * is the only input: the picked Uris are collected, trimmed to the allowed count and added to
 * TempAlbumResource as ImageItems before the activity finishes.
 */
package com.selmelia.weike.android.activity.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选页（ImageContextUtils.ACTION_ALBUM_MULTI）：打开系统的图片选择（可多选），把选中的图片地址
 * （至多 extra max_count 张）放入 TempAlbumResource 后以 RESULT_OK 返回；什么也没选时 RESULT_CANCELED。
 */
public class AlbumActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance does not launch a second picker; the pending result is still
        // delivered to onActivityResult.
        if (savedInstanceState != null) {
            return; // 系统选择页已打开
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(this, "暂时无法打开相册");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // Multiple picks arrive in ClipData and a single pick in getData. getData is read only
            // when the clip gave nothing, so one image reported both ways is not added twice.
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // The count defaults to 9 when the extra is absent. For example, 12 picks with a max of 9
        // show the toast and keep the first 9.
        int max = getIntent().getIntExtra(ImageContextUtils.EXTRA_MAX_COUNT, 9);
        if (uris.size() > max) {
            ToastUtils.displayTextShort(this, "最多只能再选择" + max + "张图片");
            uris = uris.subList(0, max);
        }
        for (Uri uri : uris) {
            ImageItem item = new ImageItem();
            item.imagePath = uri.toString();
            TempAlbumResource.addImageItem(item);
        }
        // RESULT_CANCELED covers a cancelled picker, an empty pick and a max of 0 or less, which
        // trims the list to nothing.
        setResult(uris.isEmpty() ? RESULT_CANCELED : RESULT_OK);
        finish();
    }
}
