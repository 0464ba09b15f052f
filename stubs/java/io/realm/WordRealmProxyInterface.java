// Stand-in for the proxy interface that Realm's annotation processor generates for bean.Word
// (io.realm:realm-android; its native engine cannot load on the JVM): the accessors Word overrides.
package io.realm;

public interface WordRealmProxyInterface {
    String realmGet$id();

    void realmSet$id(String id);

    String realmGet$word();

    void realmSet$word(String word);

    String realmGet$meaning();

    void realmSet$meaning(String meaning);

    String realmGet$exmple();

    void realmSet$exmple(String exmple);

    boolean realmGet$isFromRealm();

    void realmSet$isFromRealm(boolean isFromRealm);
}
