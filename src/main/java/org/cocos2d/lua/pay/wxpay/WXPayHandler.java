/*
 * Starts a WeChat app payment from a prepay id. initContext has to run first, because it creates
 * and registers the shared api object that weChatPay later sends through. weChatPay fills a PayReq
 * with the fixed app and merchant ids, a fresh nonce and a timestamp in seconds. It then signs the
 * request fields with an uppercase MD5 that includes the API key, and hands the request to the
 * SDK.
 */
package org.cocos2d.lua.pay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

public class WXPayHandler {

    // 占位值：须换成商户自己的应用 id、商户号与 API 密钥
    public static final String APP_ID = "wx0000000000000000";
    public static final String MCH_ID = "1000000000";
    public static final String API_KEY = "00000000000000000000000000000000";

    /**
     * This static object is shared by every call. Each initContext call replaces it, so the
     * activity passed last is the one in use.
     */
    private static IWXAPI api;

    public static void initContext(Activity context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    // 用游戏服务端得到的预支付 id 发起 app 支付
    public static void weChatPay(String prePayId) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = MCH_ID;
        req.prepayId = prePayId;
        req.packageValue = "Sign=WXPay";
        // A random UUID has 36 characters. Removing its 4 hyphens leaves a 32-character hex nonce.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Milliseconds are cut down to whole seconds. For example, 1234567 ms becomes "1234".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // 参数按 key 排序拼接，加上 API 密钥后取 MD5 大写
        String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + API_KEY;
        req.sign = md5(content);

        // The boolean result of sendReq is ignored.
        api.sendReq(req);
    }

    // MD5 的大写十六进制
    private static String md5(String content) {
        // If hashing fails, the builder is still empty and the sign becomes "".
        StringBuilder hex = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0–255, so -1 prints as "FF". %02X
                // keeps the leading zero, so 10 prints as "0A", and 16 bytes give 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }
}
