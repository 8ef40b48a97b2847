/*
 * Writes log lines to the Android log under one fixed tag, each prefixed with the thread, file,
 * line and method of the code that called it. The public info and error methods feed logAt, which
 * lazily builds one private instance whose only job is finding the caller's frame on the stack.
 * Nothing is written unless the static enabled flag has been set.
 */
package com.braterix.www.sharefly.utils;

import android.util.Log;

public class AppLogger
{
	private static AppLogger instance;
	public static boolean enabled=false;
	public static boolean forceLog=false;
	private static String tag="weshare";
	private String prefix;

	private AppLogger(String prefix)
	{
		super();
		this.prefix=prefix;
	}
	private String buildCallerTag()
	{
		String callerTag=null;
		StackTraceElement[] stackTrace=Thread.currentThread().getStackTrace();
		if (stackTrace!=null)
		{
			for(StackTraceElement stackTraceElement :stackTrace)
			{
				if	(!stackTraceElement.isNativeMethod() 
					&& !stackTraceElement.getClassName().equals(Thread.class.getName()) 
					&& !stackTraceElement.getClassName().equals(this.getClass().getName()) )
				{
					callerTag=prefix + "[ "
							+ Thread.currentThread().getName() + ": " 
							+ stackTraceElement.getFileName() + ":" 
							+ stackTraceElement.getLineNumber() + " " 
							+ stackTraceElement.getMethodName() + " ]";
					break;
				}
			}
		}
		return callerTag;
	}
	private static void logAt(int priority, Object logObject)
	{
		if (enabled)
		{
			if (instance==null)
			{
				instance = new AppLogger("@" + tag + "@");
			}
			String callerTag=instance.buildCallerTag();
			if (callerTag!=null)
			{
				logObject = callerTag + " - " + logObject;
			}
			// VERBOSE and DEBUG are numerically at or below DEBUG, so they are written only when
			// forceLog is set. INFO, WARN and ERROR pass whenever logging is enabled.
			if (forceLog || priority > Log.DEBUG)
			{
				switch (priority)
				{
					case Log.DEBUG:
						Log.d(tag, logObject.toString());
						break;

					case Log.VERBOSE:
						Log.v(tag, logObject.toString());
						break;

					case Log.INFO:
						Log.i(tag, logObject.toString());
						break;

					case Log.WARN:
						Log.w(tag, logObject.toString());
						break;

					case Log.ERROR:
						Log.e(tag, logObject.toString());
						break;
				}
			}
		}
	}

	public static void info(Object logObject)
	{
		logAt(Log.INFO, logObject);
	}

	public static void error(Object logObject)
	{
		logAt(Log.ERROR, logObject);
	}
}
