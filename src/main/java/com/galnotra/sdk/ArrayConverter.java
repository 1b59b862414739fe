/*
 * Converts between Java object arrays and JSON-side values. One direction turns each element into
 * a JSON value and collects the results in a list. The other builds a typed array from a
 * JsonArrayWrapper, converting each item to the array's component type.
 */
package com.galnotra.sdk;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter implements TypeConverter, ToJsonConverter {

    @Override
    public final Object convert(Object target) {
        // The target must be an Object[]; a primitive array such as int[] passes supports() but
        // throws ClassCastException at this cast.
        Object[] array = (Object[]) target;
        List<Object> list = new ArrayList<Object>();
        for (Object obj : array) {
            list.add(JsonConverter.toJsonValue(obj));
        }
        return list;
    }

    @Override
    public final Object convert(Object target, Type to) {
        // Any target whose class is not exactly JsonArrayWrapper (a subclass included) skips the
        // branch and yields null.
        Object rst = null;
        if (target.getClass().equals(JsonArrayWrapper.class)) {
            // 要求to必须是某个对象的数组，所以先计算出数组元素的类型，用Class表示
            JsonArrayWrapper arr = (JsonArrayWrapper) target;
            if (to instanceof GenericArrayType) {
                throw new IllegalArgumentException("Does not support generic array!");
            }
            // The `to` argument must be an array Class; for example, String[].class gives the
            // component type String.class, and each element is converted to that type.
            Class<?> genericComp = ((Class<?>) to).getComponentType();
            int length = arr.length();
            // 逐个设置新数组中的值
            Object newArray = Array.newInstance(genericComp, length);
            for (int i = 0; i < length; i++) {
                Array.set(newArray, i, JsonUtil.fromJsonValue(arr.get(i), genericComp));
            }
            rst = newArray;
        }
        return rst;
    }

    @Override
    public final boolean supports(Class<?> cls) {
        return cls.isArray();
    }
}
