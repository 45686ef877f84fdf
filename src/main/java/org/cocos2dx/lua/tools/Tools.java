package org.cocos2dx.lua.tools;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Tools {

	// Lua 中接收 Java 消息的全局函数
	public static final String LUA_CALLBACK = "java_call_lua";

	// 在 GL 线程中把 JSON 文本交给 Lua
	public static void call_lua(final String json) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_CALLBACK, json);
			}
		});
	}
}
