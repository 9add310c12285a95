package com.dalvofen.controller.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last login (user name, user id, password) in the "userinfo" preferences.
 */
public class PreferencesService {

	private static final String NAME = "userinfo";
	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}

	public void save(String userName, String userId, String password) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("userName", userName)
				.putString("userId", userId)
				.putString("password", password)
				.commit();
	}

	/** Returns the saved values under "userName", "userId" and "password" ("" when unset). */
	public Map<String, String> getPerferences() {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", sp.getString("userName", ""));
		params.put("userId", sp.getString("userId", ""));
		params.put("password", sp.getString("password", ""));
		return params;
	}
}
