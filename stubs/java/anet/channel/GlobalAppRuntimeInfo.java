// Stand-in for Alibaba anet's GlobalAppRuntimeInfo (comes with the Umeng push SDK, not served by any
// registry): holds the application context that PushAgent sets when push starts.
package anet.channel;

import android.content.Context;

public class GlobalAppRuntimeInfo {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
