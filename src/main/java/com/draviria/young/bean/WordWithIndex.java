/*
 * Defines a Realm-persisted integer index paired with a used flag. The public getters and setters
 * go through the realmGet$ / realmSet$ accessors, which here read and write the plain fields.
 */
package com.draviria.young.bean;

import io.realm.RealmObject;
import io.realm.WordWithIndexRealmProxyInterface;

public class WordWithIndex extends RealmObject implements WordWithIndexRealmProxyInterface {
    private int index;
    private boolean isUsed;

    /**
     * Sets isUsed to false explicitly through the accessor, so a new object starts unused.
     */
    public WordWithIndex() {
        realmSet$isUsed(false);
    }

    public int getIndex() {
        return realmGet$index();
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public boolean isUsed() {
        return realmGet$isUsed();
    }

    public void setUsed(boolean used) {
        realmSet$isUsed(used);
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public boolean realmGet$isUsed() {
        return isUsed;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$isUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }
}
