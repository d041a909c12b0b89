package com.selmelia.weike.android.common;

import android.os.Environment;

/**
 * 全局常量：本地文件目录等
 */
public class Constants {
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/weike/";

    /** 成员头像下载目录，文件名为头像地址的 MD5 */
    public static final String USER_PORTRAIT_PATH = BASE_PATH + "portrait/user/";

    /** 群头像目录，文件名为群 id */
    public static final String GROUP_PORTRAIT_PATH = BASE_PATH + "portrait/group/";

    /** 新拼成的群头像临时目录 */
    public static final String GROUP_PORTRAIT_PATH_TEMP = BASE_PATH + "portrait/temp/";

    /** 图片临时目录 */
    public static final String IMAGE_PATH_TEMP = BASE_PATH + "image/temp/";

    /** 微信分享缩略图大小上限（KB） */
    public static final double SHARE_WX_ZOOM_PIC_VAL = 32;
}
