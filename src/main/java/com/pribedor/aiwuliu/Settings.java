/*
 * Wraps the app's default SharedPreferences with typed getters and setters for login state,
 * credentials, token, location, launcher image, role and the current user's JSON. One editor is
 * created in the constructor and shared by every save, and each save commits synchronously. Three
 * getters read the same user key and parse it into different account types, so the caller must
 * pick the one matching the saved user. saveValue and getValue use a separate preferences file
 * named data.
 */
package com.pribedor.aiwuliu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.pribedor.aiwuliu.CarUser.CarObject;
import com.pribedor.aiwuliu.CarUser.UserObject;
import com.pribedor.aiwuliu.Enterprise.EnterpriseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {

	/**
	 * Both fields are public, so callers can read or write preferences directly alongside the
	 * typed methods.
	 */
	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	private Context context;

	/**
	 * Keeps the context for the data file used by saveValue and getValue.
	 */
	public Settings(Context context) {
		this.context = context;
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		editor = sp.edit();
	}

	public void saveIsLogin(boolean isLogin) {
		editor.putBoolean("isLogin", isLogin);
		editor.commit();
	}

	public boolean getIsLogin() {
		return sp.getBoolean("isLogin", false);
	}

	public void saveFirst(boolean ifFirst) {
		editor.putBoolean("first", ifFirst);
		editor.commit();
	}

	public boolean getFirst() {
		// Defaults to true, so a fresh install reads as a first run until saveFirst(false) is
		// called.
		return sp.getBoolean("first", true);
	}

	public void saveTokenKey(String TokenKey) {
		editor.putString("TokenKey", TokenKey);
		editor.commit();
	}

	public String getTokenKey() {
		return sp.getString("TokenKey", null);
	}
	public void saveLocation(String Location) {
		editor.putString("Location", Location);
		editor.commit();
	}
	
	public String getLocation() {
		return sp.getString("Location", null);
	}

	public void saveLancherImage(String imageUrl) {
		editor.putString("lancher", imageUrl);
		editor.commit();
	}

	public String getLancherImage() {
		return sp.getString("lancher", null);
	}

	public void saveIfRemember(boolean ifRemember) {
		editor.putBoolean("ifRemember", ifRemember);
		editor.commit();
	}

	public boolean getIfRemember() {
		// Remember-me defaults to on when it has never been saved.
		return sp.getBoolean("ifRemember", true);
	}
	
	/**
	 * Returns null when no user is stored or the string is blank; if the JSON fails to parse or
	 * fromJson throws JSONException, the new object is returned as filled so far instead of null.
	 */
	public EnterpriseObject getEnterpriseUser() {
		EnterpriseObject userObject = new EnterpriseObject();
		try {
			String userStr = sp.getString("user", null);
			if (userStr == null || userStr.trim().length() == 0)
				return null;
			JSONObject json = new JSONObject(userStr);
			userObject.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userObject;
	}
	
	/**
	 * Reads the same stored user string as getEnterpriseUser and parses it as a UserObject.
	 */
	public UserObject getTruckTeamUser() {
		UserObject userObject = new UserObject();
		try {
			String userStr = sp.getString("user", null);
			if (userStr == null || userStr.trim().length() == 0)
				return null;
			JSONObject json = new JSONObject(userStr);
			userObject.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userObject;
	}
	
	/**
	 * Reads the same stored user string again, this time parsed as a CarObject, with the same null
	 * and exception behaviour.
	 */
	public CarObject getCarUser() {
		CarObject userObject = new CarObject();
		try {
			String userStr = sp.getString("user", null);
			if (userStr == null || userStr.trim().length() == 0)
				return null;
			JSONObject json = new JSONObject(userStr);
			userObject.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userObject;
	}
	
	/**
	 * Stores the whole object as its JSON text under the key that the three user getters read.
	 */
	public void saveUser(JSONObject user) {
		editor.putString("user", user.toString());
		editor.commit();
	}
	
	public void saveRoleId(int RoleId) {
		editor.putInt("RoleId", RoleId);
		editor.commit();
	}
	
	public int getRoleId() {
		// Returns 0 when no role has been saved.
		int RoleId = sp.getInt("RoleId", 0);
		return RoleId;
	}

	public void saveUserName(String userName) {
		editor.putString("username", userName);
		editor.commit();
	}

	public String getUserName() {
		String tempStr = sp.getString("username", null);
		return tempStr;
	}

	public void saveUserPass(String userPass) {
		editor.putString("password", userPass);
		editor.commit();
	}

	public String getUserPass() {
		return sp.getString("password", null);
	}
	
	public void saveIsLoginAgain(boolean isLoginAgain) {
		editor.putBoolean("isLoginAgain", isLoginAgain);
		editor.commit();
	}
	
	public boolean getIsLoginAgain() {
		return sp.getBoolean("isLoginAgain", false);
	}
	
	public void saveName(String name) {
		editor.putString("name", name);
		editor.commit();
	}
	
	public String getId() {
		return sp.getString("id", null);
	}
	
	public void saveId(String id) {
		editor.putString("id", id);
		editor.commit();
	}
	
	public String getName() {
		return sp.getString("name", null);
	}
	
	public String getLoginTime() {
		return sp.getString("LoginTime", null);
	}
	
	public void saveLoginTime(String LoginTime) {
		editor.putString("LoginTime", LoginTime);
		editor.commit();
	}

	/**
	 * Writes to the private data file (mode 0) rather than the default preferences, so keys here
	 * never collide with the ones above; returns commit's result, which is false if the write
	 * failed.
	 */
	public boolean saveValue(String key,String value) {
		SharedPreferences sharedata = context
				.getSharedPreferences("data", 0);
		Editor edit = sharedata.edit();
		edit.putString(key, value);
		return edit.commit();
	}

	public String getValue(String key) {
		SharedPreferences sharedata = context
				.getSharedPreferences("data", 0);
		// A missing key yields an empty string rather than null, unlike the getters above.
		return sharedata.getString(key, "");
	}
}
