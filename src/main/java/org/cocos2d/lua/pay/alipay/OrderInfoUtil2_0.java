/*
 * Builds the parameter set for an Alipay app-pay order and produces its RSA signature.
 * buildOrderParamMap puts the order fields into a JSON biz_content and adds the fixed request
 * fields. buildOrderParam and getSign both read that map, but in different ways. The order string
 * keeps the map's own key order and URL-encodes each value. The signed text sorts the keys and
 * uses the raw values, so the signature covers values as they are before encoding. The rsa2 flag
 * must be the same in buildOrderParamMap and getSign, so that sign_type names the algorithm that
 * actually signed.
 */
package org.cocos2d.lua.pay.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝 app 支付的订单参数与签名
 */
public class OrderInfoUtil2_0 {

    /**
     * 构造 alipay.trade.app.pay 的请求参数
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String orderId, String price,
            String wareName, String notifyUrl) {
        // The order-specific fields go into a JSON object that travels as a single biz_content
        // string value.
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("out_trade_no", orderId);
            bizContent.put("total_amount", price);
            bizContent.put("subject", wareName);
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        } catch (JSONException e) {
            // A failure here is only printed. biz_content still goes out, holding only the fields
            // that were added before the failure.
            e.printStackTrace();
        }

        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("charset", "utf-8");
        // This label has to agree with getSign: "RSA2" pairs with SHA256withRSA and "RSA" pairs
        // with SHA1withRSA, both chosen from the same rsa2 flag.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The time uses the device's default time zone. A new formatter is made on each call, so
        // no formatter is shared between calls.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        keyValues.put("version", "1.0");
        keyValues.put("notify_url", notifyUrl);
        // The JSON text is URL-encoded by buildOrderParam but signed raw by getSign.
        keyValues.put("biz_content", bizContent.toString());
        return keyValues;
    }

    /**
     * 拼接订单参数：key=value（value 经 UTF-8 URL 编码），以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        // Keys come in the map's iteration order, which is unsorted for the HashMap from
        // buildOrderParamMap, so this order need not match the signed order.
        return join(map.keySet(), map, true);
    }

    /**
     * 对按 key 排序、未编码的 key=value 串签名，返回 "sign=" 加 URL 编码后的 Base64 签名
     */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Keys are sorted in natural String order. The map from buildOrderParamMap therefore signs
        // as app_id, biz_content, charset, method, notify_url, sign_type, timestamp, version.
        Collections.sort(keys);
        String content = join(keys, map, false);

        String sign = "";
        try {
            // privateKey is expected to be Base64 text of a PKCS#8-encoded RSA private key.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line. URL encoding then turns '+', '/' and '='
            // into escapes so they survive inside the order string.
            sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as a bad key or a missing algorithm, leaves sign empty, and the
            // method returns just "sign=".
            e.printStackTrace();
        }
        return "sign=" + sign;
    }

    // 按给定的 key 顺序拼接 key=value，以 & 连接；isEncode 时 value 经 UTF-8 URL 编码
    private static String join(Iterable<String> keys, Map<String, String> map, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // A '&' goes before every pair except the first. An empty key list gives "".
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = map.get(key);
            if (isEncode) {
                try {
                    // This is form encoding, so a space becomes '+'. For example, "金币 60" is
                    // written as "%E9%87%91%E5%B8%81+60".
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }
}
