// Stand-in for the WeChat OpenSDK's IWXAPI (com.tencent.mm.opensdk; the SDK talks to the WeChat app,
// which is not here): the app's handle on the sign-in service.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
