/*
 * Parses JSON responses into BaseEntity wrappers with one shared Gson that serializes nulls,
 * building the parameterized Type at runtime because a Class<T> alone carries no generic argument.
 */
package com.draviria.young.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draviria.young.bean.BaseEntity;
import com.draviria.young.bean.ListEntity;

import java.lang.reflect.Type;

public class GsonHelper {
    private static GsonHelper instance;
    private static final Object mLock = new Object();
    private static Gson mGson = null;

    /**
     * mGson is created together with the instance under mLock, so the parse methods, reachable
     * only through getInstance, always find it set.
     */
    public static GsonHelper getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new GsonHelper();
                mGson = new GsonBuilder().serializeNulls().create();
            }
            return instance;
        }
    }

    private GsonHelper() {
    }

    public <T> BaseEntity<T> fromJsonObject(String json, Class<T> clazz) {
        Type type = new ParameterizedTypeImpl(BaseEntity.class, new Class[]{clazz});
        return mGson.fromJson(json, type);
    }

    /**
     * For User.class the inner type is ListEntity<User> and the outer one
     * BaseEntity<ListEntity<User>>.
     */
    public <T> BaseEntity<ListEntity<T>> fromJsonArray(String json, Class<T> clazz) {
        Type dataType = new ParameterizedTypeImpl(ListEntity.class, new Class[]{clazz});
        Type type = new ParameterizedTypeImpl(BaseEntity.class, new Type[]{dataType});
        return mGson.fromJson(json, type);
    }
}
