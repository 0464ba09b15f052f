// Stand-in for the proxy interface that Realm's annotation processor generates for bean.WordWithIndex
// (io.realm:realm-android; its native engine cannot load on the JVM): the accessors it overrides.
package io.realm;

public interface WordWithIndexRealmProxyInterface {
    int realmGet$index();

    void realmSet$index(int index);

    boolean realmGet$isUsed();

    void realmSet$isUsed(boolean isUsed);
}
