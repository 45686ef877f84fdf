/*
 * Runs the game as a landscape, screen-on activity built on DefaultPayActivity, and offers static
 * methods for payment, Lua callbacks, phone info and logging. onCreate stores the instance in
 * static fields, so static methods that use it, such as wxPay, work only after the activity has
 * been created.
 */
package com.pririfen.third;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import org.cocos2d.lua.pay.alipay.AliPayHandler;
import org.cocos2d.lua.pay.wxpay.WXPayHandler;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.DefaultPayActivity;
import org.cocos2dx.lua.tools.LogCxx;
import org.cocos2dx.lua.tools.LoginInfo;

@SuppressLint("HandlerLeak")
public class AppActivity extends DefaultPayActivity{
	/**
	 * Set in onCreate and passed to LoginInfo.init; it holds the activity itself, not the
	 * application context.
	 */
	private static Context mContext = null;
	/**
	 * True between onResume and onPause, and public static so it can be read without an instance.
	 */
	public static boolean on_resume = false;
	protected Dialog mSplashDialog;
	private static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		activity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		// LoginInfo.init must run before getPhoneInfo reads LoginInfo.phoneinfo.
		LoginInfo.init(mContext);
	}

	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with a 16-bit depth buffer and an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    
   

	@Override
	protected void onResume() {
		super.onResume();
		on_resume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		on_resume = false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	// Alipay
	public static void on_click_alipay(String aliPayConfigs) {
		// Returns at once, because aliToPay runs the payment on its own thread and reports the
		// result through its handler.
		AliPayHandler.aliToPay(aliPayConfigs);
	}

	// WeChat pay, started on the UI thread
	public static void wxPay(final String prePayId) {
		activity.runOnUiThread(new Runnable()  
	    {   
	        @Override  
	        public void run()  
	        {   
	        	WXPayHandler.weChatPay(prePayId);
	        }  
	    }); 
	}

	// 在 GL 线程中回调 Lua 函数
	public static void callbackLuaFunc(final int funcId, final String param) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// A funcId of 0 or below means no Lua function is called, and the param is
				// discarded.
				if (funcId > 0) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, param);
				}
			}
		});
	}
	
	public static String getPhoneInfo() {
		return LoginInfo.phoneinfo.toString();
	}

	public static void Log(String tag,String msg)
	{
		// Forwards to LogCxx at info level.
		LogCxx.i(tag, msg);
	}
}
