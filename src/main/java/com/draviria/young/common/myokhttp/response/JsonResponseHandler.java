package com.draviria.young.common.myokhttp.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the answer over as a JSONObject. A body that is not a JSON object goes to onFailure.
 */
public abstract class JsonResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, JSONObject response);

    @Override
    public final void onResponse(int statusCode, String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            onFailure(statusCode, "fail parse jsonobject, body=" + body);
            return;
        }
        onSuccess(statusCode, json);
    }
}
