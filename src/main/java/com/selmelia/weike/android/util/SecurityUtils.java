package com.selmelia.weike.android.util;

/**
 * 应用的加密/摘要工具，方法都继承自 wpcf 的 SecurityUtils（如 encodeByMD5）
 */
public class SecurityUtils extends com.selmelia.base.wpcf.util.SecurityUtils {
}
