// Stand-in for the WeChat OpenSDK's BaseReq (com.tencent.mm.opensdk; the SDK talks to the WeChat app,
// which is not here): a request sent through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
