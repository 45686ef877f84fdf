/*
 * Robolectric tests of the two payment paths, observed through log entries rather than real
 * payments. PayTask logs the order string it is given and answers with a result status that a test
 * can set. Cocos2dxLuaJavaBridge logs each Lua message, and the WeChat API logs each request's
 * fields. The Alipay tests parse the logged order, check the fields taken from ORDER, and verify
 * the RSA2 signature against the public half of AliPayConfig.RSA2_PRIVATE. They also check the
 * toast and Lua message for each result status. The WeChat test recomputes the MD5 sign from the
 * logged fields.
 */
package com.pririfen.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2d.lua.pay.alipay.AliPayConfig;
import org.cocos2d.lua.pay.wxpay.WXPayHandler;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * This is the semicolon-separated key=value order text that on_click_alipay receives. Its four
     * parts are expected to come back as out_trade_no, total_amount, subject and notify_url.
     */
    private static final String ORDER = "orderid=A100;price=0.01;warename=金币 60;url=https://pay.example/notify";

    @Before
    public void launch() {
        // Every test runs after a fresh activity launch.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void unpaid() {
        // Passing null resets PayTask's answer to the unpaid default, so a status set in one test
        // does not carry into the next.
        PayTask.setResultStatus(null);
    }

    @Test
    public void alipayUnpaidReportsFailureToLuaWithSignedOrder() throws Exception {
        AppActivity.on_click_alipay(ORDER);
        // The result arrives asynchronously, so the test waits until the first toast has been
        // shown.
        awaitToasts(1);

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JSONObject lua = lastLuaMessage();
        // 6001 is PayTask's default answer when no status was set.
        assertEquals("6001", lua.getString("paycode"));
        assertEquals("支付失败", lua.getString("payinfo"));
        assertEquals("ZhiFuBao", lua.getString("paytype"));
        assertEquals("paypoint", lua.getString("event"));
        assertEquals("A100", lua.getString("orderId"));

        // A TreeMap keeps the keys sorted, which is the same order getSign uses when it builds the
        // signed text.
        Map<String, String> params = new TreeMap<String, String>();
        // Splitting on '&' is safe because every value in the order string is URL-encoded.
        for (String pair : lastLog("PayTask").split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        // The sign is removed before rebuilding the content, because it was not part of what was
        // signed.
        String sign = params.remove("sign");
        assertEquals("https://pay.example/notify", params.get("notify_url"));
        JSONObject biz = new JSONObject(params.get("biz_content"));
        assertEquals("A100", biz.getString("out_trade_no"));
        assertEquals("0.01", biz.getString("total_amount"));
        assertEquals("金币 60", biz.getString("subject"));

        // This rebuilds the sorted, unencoded key=value text that getSign signed.
        List<String> content = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            content.add(entry.getKey() + "=" + entry.getValue());
        }
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(AliPayConfig.RSA2_PRIVATE)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // The public key is derived from the private CRT key's modulus and public exponent, so no
        // separate public key is needed.
        verifier.initVerify(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        verifier.update(String.join("&", content).getBytes(StandardCharsets.UTF_8));
        // The sign was already URL-decoded in the parsing loop, so only the Base64 layer is left
        // to remove.
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
    }

    @Test
    public void alipayPaidAndPendingTakeTheirOwnBranches() throws Exception {
        String[][] answers = {{"9000", "支付成功"}, {"8000", "支付结果确认中"}};
        for (int i = 0; i < answers.length; i++) {
            PayTask.setResultStatus(answers[i][0]);
            AppActivity.on_click_alipay(ORDER);
            // The toast count builds up across loop rounds, so round i waits for i + 1 toasts.
            awaitToasts(i + 1);

            assertEquals(answers[i][1], ShadowToast.getTextOfLatestToast());
            assertEquals(answers[i][0], lastLuaMessage().getString("paycode"));
            assertEquals(answers[i][1], lastLuaMessage().getString("payinfo"));
        }
    }

    @Test
    public void wxPaySendsSignedPayRequest() throws Exception {
        AppActivity.wxPay("wx2016prepay");

        Map<String, String> req = new TreeMap<String, String>();
        for (String pair : lastLog("WXAPI").split("&")) {
            // The split uses the first '=' only, because the packageValue "Sign=WXPay" itself
            // contains '='.
            req.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("wx2016prepay", req.get("prepayId"));
        // The signed text is rebuilt in the same field order and with the same key suffix as
        // WXPayHandler.
        String content = "appid=" + WXPayHandler.APP_ID + "&noncestr=" + req.get("nonceStr")
                + "&package=Sign=WXPay&partnerid=" + WXPayHandler.MCH_ID + "&prepayid=wx2016prepay&timestamp="
                + req.get("timeStamp") + "&key=" + WXPayHandler.API_KEY;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, md5) reads the digest as a positive number. %032X pads it to 32 uppercase
        // hex digits, which matches WXPayHandler's per-byte %02X.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), req.get("sign"));
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about 5 seconds, idling the main looper so posted
     * toasts run. On timeout it returns quietly and the next assertion fails.
     */
    private static void awaitToasts(int count) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        // This takes the newest entry for the tag and throws if the tag has no entries.
        return items.get(items.size() - 1).msg;
    }

    private static JSONObject lastLuaMessage() throws Exception {
        String msg = lastLog("Cocos2dxLuaJavaBridge");
        // Global-function calls are logged as the function name, a space, then the value. The
        // prefix is checked and then cut off to get the JSON.
        assertTrue(msg.startsWith("java_call_lua "));
        return new JSONObject(msg.substring("java_call_lua ".length()));
    }
}
