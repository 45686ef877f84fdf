// Stand-in for the WeChat open SDK's WXAPIFactory: there is no WeChat here and nothing is paid.
// The API it makes logs each request's fields (tag WXAPI) and answers false.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i(TAG, "appId=" + req.appId + "&partnerId=" + req.partnerId + "&prepayId=" + req.prepayId
                        + "&packageValue=" + req.packageValue + "&nonceStr=" + req.nonceStr
                        + "&timeStamp=" + req.timeStamp + "&sign=" + req.sign);
                return false;
            }
        };
    }
}
