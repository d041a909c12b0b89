/*
 * Serializable holder carrying the local path of one image chosen from the album.
 */
package com.selmelia.weike.android.helper;

import java.io.Serializable;

/**
 * 相册中选中的一张图片
 */
public class ImageItem implements Serializable
{
    private static final long serialVersionUID = -2687145306548019474L;

    /**
     * 图片的本地路径
     */
    public String imagePath;
}
