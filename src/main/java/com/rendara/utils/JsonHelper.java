package com.rendara.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of one member of a Gson JsonObject: null when the object is null or the member is
 * missing or of another kind.
 */
public final class JsonHelper {
    private JsonHelper() {
    }

    /**
     * Gives null both for a missing member and for a member of another kind, so callers cannot
     * tell the two apart.
     */
    public static JsonObject getAsObject(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getAsArray(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public static String getAsString(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        // Any primitive is accepted: a number 12 comes back as "12" and true as "true". A JSON
        // null member is a JsonNull, not a primitive, so it gives null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static JsonElement get(JsonObject obj, String key) {
        // A null object or key reads as a missing member.
        return obj == null || key == null ? null : obj.get(key);
    }
}
