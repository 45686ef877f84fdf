/*
 * On creation, runs the engine activity's own setup first. It then hands the activity to the two
 * payment handlers and to the device and HTTP helpers, in that order.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2d.lua.pay.alipay.AliPayHandler;
import org.cocos2d.lua.pay.wxpay.WXPayHandler;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.tools.DeviceAdapter;
import org.cocos2dx.lua.tools.HttpUtil;

// 游戏主界面的基类：把 Activity 交给支付与工具类
public class DefaultPayActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The engine setup runs before any helper receives the activity, so they see an activity
		// whose content view is already set.
		super.onCreate(savedInstanceState);

		AliPayHandler.initContext(this);
		WXPayHandler.initContext(this);
		DeviceAdapter.init(this);
		HttpUtil.init(this);
	}
}
