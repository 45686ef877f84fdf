/*
 * Gathers the device model, the manufacturer, the OS release, the Android ID and the app's version
 * name into a single JSON object. Other code reads that object through the static phoneinfo field.
 */
package org.cocos2dx.lua.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

// 登录时上报的手机信息
public class LoginInfo {

	/**
	 * The field starts as an empty object, so anything read before init sees "{}".
	 */
	public static JSONObject phoneinfo = new JSONObject();

	public static void init(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("model", Build.MODEL);
			info.put("manufacturer", Build.MANUFACTURER);
			info.put("release", Build.VERSION.RELEASE);
			info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			info.put("version_name", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the object keeps every field added before version_name,
			// and it still replaces phoneinfo.
			e.printStackTrace();
		}
		// The new object is built in a local variable and assigned only when complete, so the
		// field never points at an object still being filled.
		phoneinfo = info;
	}
}
