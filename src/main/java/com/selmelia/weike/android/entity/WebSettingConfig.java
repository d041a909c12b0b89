/*
 * Carries a web page's settings for the native title bar: whether the page handles the back action
 * itself and which colour the bar uses.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 网页界面导航栏设置
 */
public class WebSettingConfig implements Serializable
{
    private static final long serialVersionUID = -5161329851330733905L;

    /**
     * 是否由网页自行处理返回
     */
    private boolean customBack;

    /**
     * 标题栏颜色（十六进制，可带或不带 #）
     */
    private String barColor;

    public WebSettingConfig()
    {
    }

    public boolean isCustomBack()
    {
        return customBack;
    }

    public void setCustomBack(boolean customBack)
    {
        this.customBack = customBack;
    }

    /**
     * Returned exactly as stored with no normalisation, so any parser has to accept the value with
     * or without a leading #.
     */
    public String getBarColor()
    {
        return barColor;
    }

    public void setBarColor(String barColor)
    {
        this.barColor = barColor;
    }
}
