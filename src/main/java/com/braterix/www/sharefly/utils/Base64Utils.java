/*
 * Converts strings to and from Base64 text, using UTF-8 bytes and Android's default flags (0),
 * which wrap long output with line breaks. Either direction returns an empty string if UTF-8 is
 * reported as unsupported.
 */
package com.braterix.www.sharefly.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Base64Utils
{
	public static String encode(String data)
	{
		try
		{
			return Base64.encodeToString(data.getBytes("UTF-8"), 0);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return "";
	}
	public static String decode(String data)
	{
		Log.e("=>yc", "data:"+data);
		byte[] bytes=Base64.decode(data, 0);
		try
		{
			return new String(bytes, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
