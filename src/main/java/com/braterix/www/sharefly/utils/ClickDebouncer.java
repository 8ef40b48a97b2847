/*
 * Reports a click as rapid when it comes 1 to 499 ms after the last accepted one. E.g. with clicks
 * at 1000 and 1300 ms, the second is rapid and 1000 stays the reference, so a click at 1600 is
 * accepted.
 */
package com.braterix.www.sharefly.utils;

public class ClickDebouncer
{
	private static long lastClickTime=0;
	public static boolean isRapidClick()
	{
		long currentTime=System.currentTimeMillis();
		long gap=currentTime-lastClickTime;
		boolean result=0<gap && gap<500;
		if(!result)
		{
			lastClickTime=currentTime;
		}
		return result;
	}
}
