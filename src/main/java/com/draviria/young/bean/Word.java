/*
 * Defines a Realm-persisted vocabulary entry with an id, the word, its meaning, an example and a
 * boolean flag. Every public getter and setter, and toString, goes through the realmGet$ /
 * realmSet$ accessor methods instead of touching the fields. A subclass that overrides those
 * accessors therefore changes what all of them return. In this class the accessors simply read and
 * write the plain fields.
 */
package com.draviria.young.bean;

import io.realm.RealmObject;
import io.realm.WordRealmProxyInterface;

public class Word extends RealmObject implements WordRealmProxyInterface {
    private String id;// id
    private String word;// 词汇
    private String meaning;// 意思
    private String exmple;
    /**
     * Stored like the other fields; nothing in this class sets it, and it changes only through
     * setFromRealm or realmSet$isFromRealm.
     */
    private boolean isFromRealm;

    /**
     * Realm requires a public no-argument constructor to create instances of model classes.
     */
    public Word() {
    }

    @Override
    public String toString() {
        return "Word{" +
                "id='" + realmGet$id() + '\'' +
                ", word='" + realmGet$word() + '\'' +
                ", meaning='" + realmGet$meaning() + '\'' +
                ", exmple='" + realmGet$exmple() + '\'' +
                ", isFromRealm=" + realmGet$isFromRealm() +
                '}';
    }

    public boolean isFromRealm() {
        return realmGet$isFromRealm();
    }

    public void setFromRealm(boolean fromRealm) {
        realmSet$isFromRealm(fromRealm);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getWord() {
        return realmGet$word();
    }

    public void setWord(String word) {
        realmSet$word(word);
    }

    public String getMeaning() {
        return realmGet$meaning();
    }

    public void setMeaning(String meaning) {
        realmSet$meaning(meaning);
    }

    public String getExmple() {
        return realmGet$exmple();
    }

    public void setExmple(String exmple) {
        realmSet$exmple(exmple);
    }

    @Override
    public String realmGet$exmple() {
        return exmple;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isFromRealm() {
        return isFromRealm;
    }

    @Override
    public String realmGet$meaning() {
        return meaning;
    }

    @Override
    public String realmGet$word() {
        return word;
    }

    @Override
    public void realmSet$exmple(String exmple) {
        this.exmple = exmple;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isFromRealm(boolean isFromRealm) {
        this.isFromRealm = isFromRealm;
    }

    @Override
    public void realmSet$meaning(String meaning) {
        this.meaning = meaning;
    }

    @Override
    public void realmSet$word(String word) {
        this.word = word;
    }
}
