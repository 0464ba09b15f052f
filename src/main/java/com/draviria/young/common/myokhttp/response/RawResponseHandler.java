package com.draviria.young.common.myokhttp.response;

/**
 * Hands the answer over as the plain body text.
 */
public abstract class RawResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public final void onResponse(int statusCode, String body) {
        onSuccess(statusCode, body);
    }
}
