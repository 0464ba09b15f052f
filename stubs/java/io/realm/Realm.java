// Stand-in for Realm (io.realm:realm-android): the real one needs its native storage engine, which
// cannot load on the JVM. The app only calls init, which checks its context as the real one does;
// there is no storage behind it.
package io.realm;

import android.content.Context;

public class Realm {

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }
}
