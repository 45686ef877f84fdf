/*
 * Robolectric tests of AppActivity covering several things. On launch, they check landscape
 * orientation, the keep-screen-on flag, the GL content view, and a static on_resume flag that
 * follows resume and pause. They also check the phone-info JSON, Lua callbacks and logging. Calls
 * into Cocos2dxLuaJavaBridge are observed through ShadowLog, since that class logs each call under
 * its own tag as "<function> <value>". AppActivity.Log is checked the same way, by reading the tag
 * it wrote to.
 */
package com.pririfen.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchShowsLandscapeGameScreenAndFollowsResume() {
        // setup() drives the activity through create, start and resume, so the resumed state can
        // be asserted at once.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(shadowOf(activity).getContentView() instanceof Cocos2dxGLSurfaceView);
        assertTrue(AppActivity.on_resume);
        // Pausing through the controller should clear the static flag that resume set.
        controller.pause();
        assertFalse(AppActivity.on_resume);
    }

    @Test
    public void phoneInfoHoldsThePhoneFacts() throws Exception {
        // The Android ID is set before the activity is built, so launch reads this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.buildActivity(AppActivity.class).setup();

        JSONObject info = new JSONObject(AppActivity.getPhoneInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
        assertEquals(Build.VERSION.RELEASE, info.getString("release"));
        assertEquals("a1b2c3", info.getString("android_id"));
        assertEquals("1.0", info.getString("version_name"));
    }

    @Test
    public void callbackLuaFuncReachesLuaOnlyForPositiveIds() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Id 7 should be forwarded. Id 0 should not reach the bridge, which is why exactly one
        // bridge log entry is expected.
        AppActivity.callbackLuaFunc(7, "{\"score\":3}");
        AppActivity.callbackLuaFunc(0, "dropped");

        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
        assertEquals(1, calls.size());
        // The bridge logs the function id, a space, then the value.
        assertEquals("7 {\"score\":3}", calls.get(0).msg);
    }

    @Test
    public void logReachesAndroidLog() {
        AppActivity.Log("ddz", "deal");
        // Only the first entry under the caller's tag is checked, so the message must pass through
        // unchanged.
        assertEquals("deal", ShadowLog.getLogsForTag("ddz").get(0).msg);
    }
}
