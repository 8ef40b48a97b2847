/*
 * Stores and reads single values in the private "configinfo" preference file, choosing the typed
 * SharedPreferences call from the runtime class of the value or the default. Writes go through
 * ApplyCompat, which looks up Editor.apply by reflection once and otherwise commits synchronously.
 */
package com.braterix.www.sharefly.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils
{
	// uses Editor.apply() when present, else falls back to commit()
	private static class ApplyCompat
	{
		/**
		 * Resolved once, when the nested class is first used; null means only commit() is
		 * available.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod()
		{
			try
			{
				return SharedPreferences.Editor.class.getMethod("apply");
			}
			catch (NoSuchMethodException ignored)
			{
			}
			return null;
		}

		public static void saveEditor(SharedPreferences.Editor editor)
		{
			try
			{
				if (applyMethod != null)
				{
					applyMethod.invoke(editor);
					return;
				}
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
			// Reached when apply is missing or its reflective call threw, so the edit is still
			// written, synchronously.
			editor.commit();
		}
	}


	private static final String NAME = "configinfo";

	public static void putPreference(Context context, String key, Object object)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof String)
		{
			editor.putString(key, (String) object);
		}
		else if (object instanceof Integer)
		{
			editor.putInt(key, ((Integer) object).intValue());
		}
		else if (object instanceof Boolean)
		{
			editor.putBoolean(key, ((Boolean) object).booleanValue());
		}
		else if (object instanceof Float)
		{
			editor.putFloat(key, ((Float) object).floatValue());
		}
		else if (object instanceof Long)
		{
			editor.putLong(key, ((Long) object).longValue());
		}
		else
		{
			// Any other type is saved as its toString() text, so reading it back needs a String
			// default. A null value fails here, because no instanceof test matches null.
			editor.putString(key, object.toString());
		}
		ApplyCompat.saveEditor(editor);
	}

	/**
	 * The default's type decides which getter runs and which boxed type comes back; e.g. a default
	 * of 5 returns an Integer. A stored value of a different type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static Object getPreference(Context context, String key, Object defaultObject)
	{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String)
		{
			return sp.getString(key, (String) defaultObject);
		}
		else if (defaultObject instanceof Integer)
		{
			return sp.getInt(key, ((Integer) defaultObject).intValue());
		}
		else if (defaultObject instanceof Boolean)
		{
			return sp.getBoolean(key, ((Boolean) defaultObject).booleanValue());
		}
		else if (defaultObject instanceof Float)
		{
			return sp.getFloat(key, ((Float) defaultObject).floatValue());
		}
		else if (defaultObject instanceof Long)
		{
			return sp.getLong(key, ((Long) defaultObject).longValue());
		}
		// Defaults of any other type, including null, return null without reading the file.
		return null;
	}
}
