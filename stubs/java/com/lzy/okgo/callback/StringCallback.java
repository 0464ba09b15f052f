// Stand-in for OkGo's StringCallback (com.lzy:okgo, not served by any registry): receives the body as
// a String on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    /** Called on a non-2xx answer or a failed request; nothing to do by default. */
    public void onError(Response<String> response) {
    }
}
