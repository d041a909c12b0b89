/*
 * Rejects any action within one second of the last accepted one; rejected calls leave the
 * timestamp unchanged.
 */
package com.selmelia.weike.android.util;

/**
 * 防止控件在较短的时间内连续动作
 * 
 */
public class NoContinueClick {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) { //1s内不能重复动作
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
