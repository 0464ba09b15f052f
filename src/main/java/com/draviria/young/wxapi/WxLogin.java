package com.draviria.young.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: initWx registers the app with WeChat, longWx asks WeChat for an auth code.
 * WeChat answers through WXEntryActivity.
 */
public class WxLogin {

    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static IWXAPI mWxApi;

    public static void initWx(Context context) {
        mWxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        mWxApi.registerApp(APP_ID);
    }

    public static void longWx() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "young_wx_login";
        mWxApi.sendReq(req);
    }
}
