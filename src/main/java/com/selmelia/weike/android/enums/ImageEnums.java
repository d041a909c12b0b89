package com.selmelia.weike.android.enums;

/**
 * 图片加载时的图片种类（大图，或以十进制文本给出的资源ID）。
 */
public enum ImageEnums
{
    /**
     * 大图（如启动页全屏图片）
     */
    IMAGE_L,
    /**
     * 地址为 Android 资源ID 的十进制文本
     */
    IMAGE_RESOURCE;
}
