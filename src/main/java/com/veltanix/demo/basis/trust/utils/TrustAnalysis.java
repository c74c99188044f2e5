/*
 * Converts JSON text to objects and objects to JSON through one lazily created Gson shared by both
 * static methods.
 */
package com.veltanix.demo.basis.trust.utils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TrustAnalysis implements Serializable {
    private static Gson gson;

    public static <T> T resultTrustBean(String result, Class classT) {
        if (gson == null) {
            gson = new Gson();
        }
        // A String target returns result unparsed; any other class is parsed as classT with a
        // single Object type argument built by type(), e.g. List.class becomes List<Object>.
        if (classT.equals(String.class)) {
            //为String时直接返回原字符串，不做解析
            return (T) result;
        } else {
            //泛型
            ParameterizedType type = type(classT, Object.class);
            //解析的数据类型
            return gson.fromJson(result, type);
        }
    }

    public static <T> String resultString(T t) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(t);
    }

    /**
     * Builds a ParameterizedType from the given raw class and type arguments with no owner type,
     * in the form Gson accepts as a target type.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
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
                return null;
            }
        };
    }
}
