// Stand-in for Realm's RealmObject (io.realm:realm-android; its native engine cannot load on the
// JVM): the plain base class of the app's models.
package io.realm;

public abstract class RealmObject {
}
