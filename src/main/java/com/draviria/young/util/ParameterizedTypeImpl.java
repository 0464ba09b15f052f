/*
 * Returns the given raw class and argument array as they are, with no owner type. For example raw
 * ListEntity with args {RemindInfo} stands for ListEntity<RemindInfo>.
 */
package com.draviria.young.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A runtime raw<args...> type, so Gson can fill generic fields (see GsonHelper).
 */
public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        // A null owner means the described type is treated as top-level.
        return null;
    }
}
