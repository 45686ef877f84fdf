/*
 * Passes an info-level message straight to Android's Log under the caller's tag.
 */
package org.cocos2dx.lua.tools;

import android.util.Log;

public class LogCxx {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
