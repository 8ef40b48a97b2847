/*
 * Parses ";"-separated key=value text into a map and writes it back out in the same shape.
 */
package com.umeng.fb.example.proguard;

import android.text.TextUtils;

import java.util.HashMap;

public class ParamMap {
	
	public HashMap<String, String> params = new HashMap<String, String>();

	public HashMap<String, String> parseParams(String paramStr) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (!TextUtils.isEmpty(paramStr)) {
			String[] array = paramStr.split(";");
			for (int i = 0; i < array.length; i++) {
				String p = array[i];
				int index = p.indexOf("=");
				// A piece with no "=", or one that starts with it, becomes a key with an empty
				// value, so "a=1;b" gives {a: "=1", b: ""}.
				if (index <= 0) {
					result.put(p, "");
					continue;
				}
				// The value keeps its leading "=", which lets toString rebuild "a=1;" by plain
				// concatenation; entry order follows HashMap iteration.
				result.put(p.substring(0, index),
						p.substring(index, p.length()));
			}
		}
		return result;
	}
	public ParamMap addParams(String text) {
		this.params.putAll(parseParams(text));
		return this;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				buf.append(key).append(params.get(key)).append(";");
			}
		}
		return buf.toString();
	}
	
}
