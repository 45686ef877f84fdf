/*
 * Robolectric tests of the DeviceAdapter and HttpUtil helpers after an AppActivity launch. They
 * check that the window is laid out into short-edge display cutouts and that the screen and SDK
 * values are reported. They also check that the older notch check follows a maker's system-feature
 * flag. Finally, they run a local HTTP server to confirm that quick_request delivers only a POST
 * whose parameters all have values, and logs "succ" afterwards.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

import com.pririfen.third.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A fresh activity is launched for each test.
     */
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceAdapterDrawsIntoShortEdgesAndReadsTheScreen() {
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The default test screen has no notch, so the type is 0.
        assertEquals(0, DeviceAdapter.getDeviceNotchType());
        assertEquals(Build.VERSION.SDK_INT, DeviceAdapter.get_android_sdk_int_version());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DeviceAdapter.getScreenWidthPixels());
    }

    @Test
    public void oldNotchCheckAsksTheMakersFeature() {
        // The maker name set here decides which system feature the old check asks about. Toggling
        // that feature should switch the result between 1 and 0.
        ShadowBuild.setManufacturer("OPPO");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(1, DeviceAdapter.getDeviceNotchTypeOld());
        packageManager.setSystemFeature("com.oppo.feature.screen.heteromorphism", false);
        assertEquals(0, DeviceAdapter.getDeviceNotchTypeOld());
    }

    @Test
    public void quickRequestPostsOnlyPostWithFullParams() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is recorded as its method, a space, and the body text.
            received.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
            Map<String, String> withNull = new HashMap<String, String>();
            withNull.put("user", null);
            // Of the three calls, only the POST with a non-null value is expected to reach the
            // server.
            HttpUtil.quick_request("get", url, Collections.singletonMap("user", "get"));
            HttpUtil.quick_request("post", url, withNull);
            HttpUtil.quick_request("post", url, Collections.singletonMap("user", "li lei"));

            // The body is form-encoded, with a space turned into '+' and an '&' after each pair,
            // so the single pair becomes "user=li+lei&".
            assertEquals("POST user=li+lei&", received.poll(10, TimeUnit.SECONDS));
            // Waits up to about 5 seconds for HttpUtil's log entry, idling the main looper while
            // it waits.
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag("HttpUtil.java").isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("succ", ShadowLog.getLogsForTag("HttpUtil.java").get(0).msg);
            // A short extra wait confirms that neither the GET nor the null-valued POST arrived.
            assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            // The server is stopped in a finally block so its port is released even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
