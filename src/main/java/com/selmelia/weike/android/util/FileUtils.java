/*
 * Manages files in the app's own storage. getAppSubDir picks the external app folder, or internal
 * files when that is unavailable, and the image, voice and picked folders sit under it. getPath
 * turns a picked Uri into a readable path, copying content it cannot locate into the picked
 * folder. copyFile, copyToLocal and loadVoiceUrl all write through writeStreamToFile, which
 * creates parent folders and overwrites, while each caller closes its own input stream.
 */
package com.selmelia.weike.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.selmelia.weike.android.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用的文件工具，在框架 io.FileUtils 之上增加本地文件路径、复制和下载
 */
public class FileUtils extends com.selmelia.andframe.bigapple.io.FileUtils {

    private static final String TAG = "FileUtils";

    private static final String DIR_IMAGE = "image";
    private static final String DIR_VOICE = "voice";
    private static final String DIR_PICKED = "picked";

    /**
     * Fixed suffixes: every image path ends in .jpg and every voice path in .amr, whatever the
     * real format.
     */
    private static final String IMAGE_SUFFIX = ".jpg";
    private static final String VOICE_SUFFIX = ".amr";

    /**
     * Timeouts for loadVoiceUrl in milliseconds: 15 s to connect and 30 s for a blocking read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * 应用私有目录下的子目录（优先外部存储的应用目录），不存在时创建
     */
    private static File getAppSubDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // then used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            // The mkdirs result is not checked; a failure shows up later when a file is written
            // there.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 以 imageId 命名的新图片文件的本地路径（目录已建好）
     */
    public static String getImageFileName(String imageId) {
        // The same id always gives the same path, e.g. abc gives <base>/image/abc.jpg. An existing
        // file there is left untouched here.
        return new File(getAppSubDir(AppApplication.getApplication(), DIR_IMAGE), imageId + IMAGE_SUFFIX).getAbsolutePath();
    }

    /**
     * 语音 voiceId 对应的本地语音文件路径（目录已建好），录音时也按这个路径保存
     */
    public static String getVoiceFileName(String voiceId) {
        return new File(getAppSubDir(AppApplication.getApplication(), DIR_VOICE), voiceId + VOICE_SUFFIX).getAbsolutePath();
    }

    /**
     * 选择文件返回的 Uri 对应的本地路径：file 直接取路径；content 先查 _data 列，
     * 查不到时把内容复制到应用目录再返回副本路径；都不行返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        // Schemes other than file and content, such as http, give null.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        // The _data path is used only when it can be read. A missing or unreadable one falls
        // through to copying the content.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToLocal(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Providers that reject the _data column may throw. The catch logs this and the method
            // returns null.
            cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // getColumnIndex gives -1 when the provider leaves the column out.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "no _data column for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "no display name for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把 content Uri 的内容复制到应用目录下（保留原文件名），返回副本路径；失败返回 null
     */
    private static String copyToLocal(Context context, Uri uri) {
        String name = queryDisplayName(context, uri);
        // The name falls back from the display name to the last path segment, then to the current
        // time in milliseconds.
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // Slashes become underscores so the name stays a single file in the picked folder, e.g.
        // "a/b.pdf" becomes "a_b.pdf". Two picks with the same name share one target, and the
        // later copy overwrites the earlier.
        name = name.replace('/', '_');
        File target = new File(getAppSubDir(context, DIR_PICKED), name);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is treated as a failed copy.
            if (in == null) {
                return null;
            }
            if (!writeStreamToFile(in, target)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.error(TAG, "copy " + uri + " failed", e);
            return null;
        } finally {
            closeStreamQuietly(in);
        }
    }

    /**
     * 复制文件（覆盖目标文件，目标目录不存在时创建）；成功返回 true
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        // Directories and missing sources return false without touching the destination.
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStreamToFile(in, new File(destPath));
        } catch (IOException e) {
            LogUtils.error(TAG, "copy " + srcPath + " to " + destPath + " failed", e);
            return false;
        } finally {
            closeStreamQuietly(in);
        }
    }

    /**
     * 文件大小（字节）；文件为 null 或不存在时为 0
     */
    public static long getFileSize(File file) {
        // Directories also give 0, since isFile is false for them.
        if (file == null || !file.isFile()) {
            return 0L;
        }
        return file.length();
    }

    /**
     * 同步下载 url 到 savePath（先写临时文件，完成后改名，失败时不留下半个文件）；
     * 在后台线程调用，失败只记日志
     */
    public static void loadVoiceUrl(String url, String savePath) {
        if (url == null || url.length() == 0 || savePath == null) {
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // Only http and https addresses yield an HttpURLConnection. Other schemes fail the
            // cast and end in the catch below.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect ends as a non-200 code.
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any code other than 200, including 206 or 304, counts as failure and nothing is
            // written.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.warn(TAG, "download " + url + " failed, http " + code);
                return;
            }
            in = conn.getInputStream();
            File target = new File(savePath);
            // Data is written to savePath plus ".download", so savePath only ever receives a
            // complete download through the rename.
            File temp = new File(savePath + ".download");
            if (writeStreamToFile(in, temp)) {
                if (target.exists()) {
                    // The old file is deleted before the rename, so a failed rename leaves no file
                    // at savePath.
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    temp.delete();
                    LogUtils.warn(TAG, "rename to " + savePath + " failed");
                }
            } else {
                // A failed write removes the partial temporary file.
                temp.delete();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "download " + url + " failed", e);
        } finally {
            closeStreamQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 把输入流写到文件（覆盖，必要时建目录），不关闭输入流
     */
    private static boolean writeStreamToFile(InputStream in, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Copies chunks of up to 8 KB until read returns -1, the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "write " + target + " failed", e);
            // On failure the target may already hold part of the data; callers only see false.
            return false;
        } finally {
            closeStreamQuietly(out);
        }
    }

    private static void closeStreamQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
