/*
 * Adapts the game window to screens with cutouts and reports whether the device has one. init
 * stores the activity that the other methods read, and on API 28 and later lets content draw into
 * short-edge cutouts. getDeviceNotchType picks a detection path by API level. Below 28 it queries
 * vendor classes, properties or features chosen by Build.MANUFACTURER; from 28 it compares the
 * window's safe insets against a small threshold. Results are 1 for a notch, 0 for none and -1 for
 * unknown, and the notch queries return -1 when init has not run.
 */
package org.cocos2dx.lua.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Android P api 设备适配
 * 
 */
public class DeviceAdapter {

	// 刘海屏
	public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;// VIVO
	// 圆角
	public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;// VIVO

	/**
	 * API level 28; every version check in this class compares SDK_INT against it.
	 */
	private static int ANDROID_P = Build.VERSION_CODES.P;

	private static Activity activity;

	public static void init(Activity act) {
		activity = act;

		// 设置刘海屏渲染模式，默认模式有区别需要修改
		if (Build.VERSION.SDK_INT >= ANDROID_P) {
			setCutoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}
	}

	public static int get_android_sdk_int_version() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 设置窗口的刘海屏渲染模式
	 * 
	 * @param layoutInDisplayCutoutMode
	 *            渲染模式可选的如下：LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT(
	 *            默认)、
	 *            LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER(画面不延伸到刘海
	 *            里面)、LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
	 *            (画面延伸到短边的刘海区域)
	 */
	public static void setCutoutMode(final int layoutInDisplayCutoutMode) {
		if (Build.VERSION.SDK_INT >= ANDROID_P) {
			setCutoutModeSdk28(layoutInDisplayCutoutMode);
		}
	}

	@TargetApi(Build.VERSION_CODES.P)
	protected static void setCutoutModeSdk28(final int layoutInDisplayCutoutMode) {
		if (Build.VERSION.SDK_INT >= ANDROID_P) {
			try {
				// getAttributes gives the window's current params; the new mode applies only once
				// they are passed back through setAttributes below. Any reflection failure is
				// logged and leaves the window unchanged.
				android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

				if (lp == null) {		
					Log.i("org.cocos2dx.lua.tools.DeviceAdapter", "lp==null");
				} else {
					Field layoutInDisplayCutoutModeField = lp.getClass().getField("layoutInDisplayCutoutMode");
					if (layoutInDisplayCutoutModeField == null) {
						Log.i("org.cocos2dx.lua.tools.DeviceAdapter", "layoutInDisplayCutoutModeField == null");
					} else {
						layoutInDisplayCutoutModeField.setInt(lp, layoutInDisplayCutoutMode);
						activity.getWindow().setAttributes(lp);
					}
				}
			} catch (Exception e) {
				Log.e("DeviceAdapter",e.toString());
				e.printStackTrace();
			}
		}
	}

	public static int getDeviceNotchType() {
		if (Build.VERSION.SDK_INT < ANDROID_P) {
			return getDeviceNotchTypeOld();
		} else {
			return getDeviceNotchTypeSdk28();
		}
	}

	/**
	 * 通过厂商接口判断 安卓9.0以下设备 是否为刘海屏：1 有，0 无，-1 未知
	 */
	protected static int getDeviceNotchTypeOld() {
		// Stays -1 for makers without a branch, including 360 and meizu, and when a lookup throws
		// before ret is assigned.
		int ret = -1;

		if (activity == null) {
			return ret;
		}

		// 获取手机厂商
		String rom = android.os.Build.MANUFACTURER;

		ClassLoader classLoader = activity.getClassLoader();

		// c.getMethod("method"); 该方法是用来获取类中非私有的方法 即访问修饰符是public修饰的方法
		// c.getDeclaredMethod("method"); 该方法是用来获取类中所有的方法 即包括public修饰的和private修饰的方法

		try {
			switch (rom.toLowerCase(Locale.ENGLISH)) {
			case "samsung":
				try {
					Resources res = activity.getResources();
					// A non-empty framework string counts as a notch. A missing resource gives
					// resId 0, so spec is null and the result is 0.
					int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
					String spec = resId > 0 ? res.getString(resId) : null;

					boolean hasDisplayCutout = spec != null && !TextUtils.isEmpty(spec);
					if (hasDisplayCutout) {
						ret = 1;
					} else {
						ret = 0;
					}
				} catch (Exception e) {
					Log.w("org.cocos2dx.lua.tools.DeviceAdapter", "Can not update hasDisplayCutout. " + e.toString());
				}
				break;
			case "huawei":
				Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

				// 是否有刘海
				boolean ishas = (boolean) get.invoke(HwNotchSizeUtil);
				if (ishas) {
					ret = 1;
				} else {
					ret = 0;
				}

				break;
			case "xiaomi":
				Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
				Class<?>[] paramTypes = { String.class, int.class };
				get = SystemProperties.getMethod("getInt", paramTypes);

				Object[] params = { "ro.miui.notch", 0 };
				// Returns the ro.miui.notch property as read, 0 when unset, so values other than 0
				// and 1 pass through unchanged.
				ret = (Integer) get.invoke(SystemProperties, params);
				break;
			case "vivo":
				Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
				get = FtFeature.getMethod("isFeatureSupport", int.class);
				// NOTCH_IN_SCREEN_VOIO is the feature flag passed to the vendor's isFeatureSupport
				// query.
				boolean isvivo = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);

				if (isvivo) {
					ret = 1;
				} else {
					ret = 0;
				}

				break;
			case "oppo":
				PackageManager packageManager = activity.getPackageManager();
				// The answer is taken from whether this system feature name is declared by the
				// package manager.
				boolean flag = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
				if (flag) {
					ret = 1;
				} else {
					ret = 0;
				}

				break;
			case "360":

				break;
			case "meizu":

				break;
			}

		} catch (Exception e) {
			Log.e("org.cocos2dx.lua.tools.DeviceAdapter", "getDeviceNotchType Exception!" + e.getLocalizedMessage());
		}

		return ret;
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static int getDeviceNotchTypeSdk28() {
		int ret = -1;

		if (activity == null) {
			return ret;
		}
		if (Build.VERSION.SDK_INT < ANDROID_P) {
			return ret;
		}

		try {
			// Each call reads the insets again. A failed lookup yields -1, and the threshold below
			// treats that as no notch.
			int noth_top = DeviceAdapter.getDeviceNotchPixels("top");// 顶部安全区域内边距
			int noth_left = DeviceAdapter.getDeviceNotchPixels("left");// 左侧安全区域内边距
			int noth_right = DeviceAdapter.getDeviceNotchPixels("right");// 右侧安全区域内边距
			int noth_bottom = DeviceAdapter.getDeviceNotchPixels("bottom");// 底部安全区域内边距

			int nothPx = 5;
			// Any inset above 5 px means a notch. Example: top 0, left 88, right 0 and bottom 0
			// gives 1, while all 0 or all -1 gives 0.
			ret = (noth_left <= nothPx && noth_right <= nothPx && noth_top <= nothPx && noth_bottom <= nothPx) ? 0  // 没有刘海屏
																													   : 1; // 有刘海屏
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 获得安卓9.0以上设备的刘海(水滴等)高度,，不做任何适配
	 * 
	 * @param where "left"、"right"、"top" 或 "bottom"
	 * @return 对应方向的安全区域内边距，失败时返回 -1
	 */
	public static int getDeviceNotchPixels(String where) {
		// Walks from the decor view to the root WindowInsets, then to the DisplayCutout and its
		// getSafeInset method for the side, all by reflection. An unrecognised where, null insets
		// or any exception leaves -1.
		int notchPixels = -1;

		if (activity == null) {
			return notchPixels;
		}
		if (Build.VERSION.SDK_INT < ANDROID_P) {
			return notchPixels;
		}

		try {
			View decorView = activity.getWindow().getDecorView();
			if (decorView == null) {
				return notchPixels;
			}

			Method getRootWindowInsetsMethod = decorView.getClass().getMethod("getRootWindowInsets");
			if (getRootWindowInsetsMethod == null) {
				return notchPixels;
			}
			WindowInsets windowInsets = (WindowInsets) getRootWindowInsetsMethod.invoke(decorView);
			if (windowInsets == null) {
				return notchPixels;
			}
			Method getDisplayCutoutMethod = windowInsets.getClass().getMethod("getDisplayCutout");

			// With no cutout this is null, so getClass throws and the catch leaves -1.
			Object displayCutout = getDisplayCutoutMethod.invoke(windowInsets);
			Class<?> DisplayCutout = displayCutout.getClass();

			if ("left".equals(where)) {
				notchPixels = (Integer) DisplayCutout.getMethod("getSafeInsetLeft").invoke(displayCutout);
			} else if ("right".equals(where)) {
				notchPixels = (Integer) DisplayCutout.getMethod("getSafeInsetRight").invoke(displayCutout);
			} else if ("top".equals(where)) {
				notchPixels = (Integer) DisplayCutout.getMethod("getSafeInsetTop").invoke(displayCutout);
			} else if ("bottom".equals(where)) {
				notchPixels = (Integer) DisplayCutout.getMethod("getSafeInsetBottom").invoke(displayCutout);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return notchPixels;
	}

	/**
	 * 获得屏幕高度
	 */
	private static int getScreenHeightPixels() {
		int screenHeightPixels = -1;
		try {
			// A null activity throws here, which is caught, so -1 is returned.
			screenHeightPixels = activity.getResources().getDisplayMetrics().heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenHeightPixels;
	}

	/**
	 * 获得屏幕宽度
	 */
	public static int getScreenWidthPixels() {
		int screenWidthPixels = -1;
		try {
			// A null activity throws here, which is caught, so -1 is returned.
			screenWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenWidthPixels;
	}
}
