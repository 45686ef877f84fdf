/*
 * Starts an Alipay payment from a semicolon-separated config string and reports the outcome as a
 * JSON event. aliToPay parses the config, builds and signs the order with the keys in
 * AliPayConfig, then calls PayTask.payV2 on a new thread. The result map is posted to mHandler,
 * which shows a toast and hands the status to uploadPayInfo, and that method passes it on through
 * Tools.call_lua. initContext must be called first, because both the PayTask and the toasts use
 * the stored activity.
 */
package org.cocos2d.lua.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.tools.Tools;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayHandler{

    private static Activity mContext;

    public static void initContext(Activity context) {

        mContext = context;

    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String,String> payMsg = (Map<String,String>)msg.obj;
                    PayResult payResult = new PayResult(payMsg);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        uploadPayInfo(resultStatus,"支付成功","ZhiFuBao",payMsg.get("orderId"));
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            uploadPayInfo(resultStatus,"支付结果确认中","ZhiFuBao",payMsg.get("orderId"));
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            uploadPayInfo(resultStatus,"支付失败","ZhiFuBao",payMsg.get("orderId"));
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    /**
     * Builds one event, for example
     * {"paycode":"9000","payinfo":"支付成功","paytype":"ZhiFuBao","event":"paypoint","orderId":"A1"};
     * on JSONException the stack trace is printed and nothing is passed on.
     */
    private static void uploadPayInfo(String paycode,String payinfo,String paytype,String orderid)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("paycode",paycode);
            obj.put("payinfo",payinfo);
            obj.put("paytype",paytype);
            obj.put("event","paypoint");
            obj.put("orderId",orderid);

            Tools.call_lua(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits str on split, which is a regex and defaults to ";" when null. It keeps each piece of
     * the form key=value, where the key is 1 to 25 characters from the bracketed class. Pieces
     * that do not match are skipped, and a repeated key keeps its last value. Example:
     * "orderid=A1;price=6;junk" gives {orderid=A1, price=6}.
     */
    private static Hashtable<String,String> parse(String str,String split) {
        String[] splitedArray = null;
        if(split == null)
            split = ";";

        splitedArray = str.split(split);
        if(splitedArray == null || splitedArray.length == 0)
            return null;

        Hashtable<String,String> result = new Hashtable<String,String>();
        // The key class has no '=', so the key ends at the first '=' and group 2 takes the rest,
        // which may itself contain '='.
        String reg = "^([a-z|A-Z|0-9|_]{1,25})=(.*)$";
        Pattern pattern = Pattern.compile(reg);
        for(int i = 0; i < splitedArray.length; ++i) {
            Matcher m = pattern.matcher(splitedArray[i]);
            if(!m.find())
                continue;

            for(int j = 1; j <= m.groupCount(); ++j)
                m.group(j);

            result.put(m.group(1), m.group(2));
        }

        return result;
    }

    /**
     * Returns null for null input; otherwise it returns the parse result as is.
     */
    private static Hashtable<String,String> parsePayParam(String strParams) {
        Hashtable<String,String> hashParams = null;
        if(strParams == null)
            return null;

        hashParams = parse(strParams,";");
        if(hashParams == null)
            return null;

        return hashParams;
    }

    /**
     * Reads the keys orderid, price, warename and url from the config; a missing key comes through
     * as null.
     */
    public static void aliToPay(String payConfigs){
        Map<String,String> mapParams = parsePayParam(payConfigs);
        final String orderid = mapParams.get("orderid");
        String price = mapParams.get("price");
        String wareName = mapParams.get("warename");
        String notifyUrl = mapParams.get("url");

        // A non-empty RSA2 key selects RSA2 and that key; otherwise the RSA key is used. The same
        // flag is passed to both buildOrderParamMap and getSign.
        boolean rsa2 = (AliPayConfig.RSA2_PRIVATE.length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(AliPayConfig.APPID, rsa2,orderid,price,wareName,notifyUrl);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = rsa2 ? AliPayConfig.RSA2_PRIVATE : AliPayConfig.RSA_PRIVATE;
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        // The signed order string is the encoded params followed by "&" and the sign part.
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                Map<String,String> result = alipay.payV2(orderInfo,true);
                // Stored as "orderId" with a capital I, the key mHandler reads when it uploads the
                // result.
                result.put("orderId",orderid);
                Log.i("msp", result.toString());

                // what = SDK_PAY_FLAG routes the message to the only case mHandler handles; other
                // codes fall to default and are ignored.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
