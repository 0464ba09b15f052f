/*
 * Receives WeChat's answer to a sign-in request and turns an approved auth code into a logged-in
 * child. onCreate and onNewIntent pass each intent to the WeChat API, which calls onResp; onResp
 * posts the code to the server, whose callback updates CommonUtils and then closes the screen.
 */
package com.draviria.young.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.util.CommonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's callback screen. An approved sign-in exchanges the auth code at the server, stores the
 * child id and sets the login flag; LoginActivity.onResume then finishes the login. Any other
 * answer just closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the shared APP_ID; both entry points need it for handleIntent.
        api = WXAPIFactory.createWXAPI(this, WxLogin.APP_ID, false);
        // handleIntent returns false for intents it cannot handle, and the screen closes with
        // nothing to show.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests started by WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("debug", "WXEntryActivity-onResp errCode:" + baseResp.errCode);
        // The type check keeps other successful response types out of the login path, since only
        // SendAuth.Resp carries an auth code.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
            requestForLogin(((SendAuth.Resp) baseResp).code);
        } else {
            // Cancelled or denied: the user stays logged out.
            finish();
        }
    }

    private void requestForLogin(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        MyOkHttp.get().post(this, "restful/AppLoginInfo/login", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("debug", statusCode + " wx-login " + response);
                try {
                    // code is read as a string and compared with "0"; a missing code, data or id
                    // throws JSONException and ends as a failure toast.
                    if (response.getString("code").equals("0")) {
                        JSONObject data = response.getJSONObject("data");
                        CommonUtils.getInstance().childInfo().setId(data.getString("id"));
                        CommonUtils.getInstance().stringCache(CommonUtils.k_IS_LOGIN, "1");
                    } else {
                        Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }
                // Every outcome of onSuccess closes the screen, as onFailure does below, so
                // control goes back to the previous screen.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " wx-login " + error_msg);
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
