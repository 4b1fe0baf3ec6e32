/*
 * Gives subclasses JSON round-tripping through JsonConverter: fromJsonString builds an instance of
 * the given class and returns null for null or empty text or when conversion throws any exception,
 * while toJsonString serializes the object itself.
 */
package com.norrira.library.models.store;

import com.norrira.library.util.JsonConverter;

public class BaseJsonModel {
    public static <T> T fromJsonString(Class<T> tClass, String jsonString) {
        T result = null;
        if (null != jsonString && jsonString.length() != 0) {
            try {
                JsonConverter converter = new JsonConverter();
                result = converter.fromJson(tClass, jsonString);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public String toJsonString() {
        JsonConverter converter = new JsonConverter();
        return converter.toJson(this);
    }
}
