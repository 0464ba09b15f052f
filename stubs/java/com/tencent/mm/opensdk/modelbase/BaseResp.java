// Stand-in for the WeChat OpenSDK's BaseResp (com.tencent.mm.opensdk; the SDK talks to the WeChat app,
// which is not here): the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
