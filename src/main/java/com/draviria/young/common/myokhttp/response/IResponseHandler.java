package com.draviria.young.common.myokhttp.response;

/**
 * What MyOkHttp calls back, always on the main thread: onResponse with the body of an HTTP 2xx
 * answer, onFailure with the status code (0 when the server was not reached) and a message.
 */
public interface IResponseHandler {
    void onResponse(int statusCode, String body);

    void onFailure(int statusCode, String error_msg);
}
