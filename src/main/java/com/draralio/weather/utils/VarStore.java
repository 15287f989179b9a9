package com.draralio.weather.utils;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value store over SharedPreferences. String arrays are kept as JSON arrays, so
 * entries may hold commas.
 */
public class VarStore {

	public interface VarEdit {
		void edit(VarStore vs);
	}

	private static VarStore instance;

	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/** SharedPreferences keeps its listeners weakly; this list keeps them alive. */
	private final List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

	private VarStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static VarStore createInstance(SharedPreferences prefs) {
		instance = new VarStore(prefs);
		return instance;
	}

	public static VarStore getInstance() {
		return instance;
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	/** Null when the key is unset. */
	public String[] getStringArray(String key) {
		String s = prefs.getString(key, null);
		if (s == null) {
			return null;
		}
		try {
			JSONArray ja = new JSONArray(s);
			String[] ary = new String[ja.length()];
			for (int i = 0; i < ary.length; i++) {
				ary[i] = ja.getString(i);
			}
			return ary;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The setters and clear are called inside edit; all of one edit is committed together. */
	public synchronized void edit(VarEdit edit) {
		editor = prefs.edit();
		try {
			edit.edit(this);
		} finally {
			editor.commit();
			editor = null;
		}
	}

	public void setString(String key, String value) {
		editor.putString(key, value);
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value);
	}

	public void setStringArray(String key, String[] value) {
		if (value == null) {
			editor.remove(key);
			return;
		}
		JSONArray ja = new JSONArray();
		for (String s : value) {
			ja.put(s);
		}
		editor.putString(key, ja.toString());
	}

	/** Removes the key. */
	public void clear(String key) {
		editor.remove(key);
	}

	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}
}
