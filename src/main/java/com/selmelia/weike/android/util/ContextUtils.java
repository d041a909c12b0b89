package com.selmelia.weike.android.util;

/**
 * 应用的上下文工具，网络判断等静态方法都继承自框架的 ContextUtils（如 hasNetwork）
 */
public class ContextUtils extends com.selmelia.andframe.bigapple.utils.ContextUtils {
}
