// Stand-in for Realm (io.realm:realm-android): the real one needs its native storage engine, which
// cannot load on the JVM. init keeps the application context, as the real one does before any use.
package io.realm;

import android.content.Context;

public class Realm {
    private static Context applicationContext;

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
