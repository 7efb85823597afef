/*
 * Turns a JSON response string into a ResponseObject built from plain Java values. A single Gson
 * instance has this deserializer registered for Object, so fromJson hands the whole tree to
 * deserialize. deserialize recurses on its own through arrays and objects: strings stay strings,
 * numbers become Number, booleans become Boolean, JSON null becomes null, arrays become Object[]
 * and objects become a HashMap keyed by member name.
 */
package com.rentavik.lib.util;

import com.rentavik.lib.network.ResponseObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple deserializer for custom mapping
 */
final class ResponseDeserializer implements JsonDeserializer<Object> {

    private static final Gson GENERAL_GSON = new GsonBuilder()
            .registerTypeAdapter(Object.class, new ResponseDeserializer())
            .disableHtmlEscaping()
            .create();

    private ResponseDeserializer() {}

    /**
     * this parser use to parse ResponseObject form json/response (Map);
     */
    static ResponseObject fromJson(String json) throws JsonParseException {
        // The cast assumes the top-level JSON is an object; a top-level array such as [1,2] yields
        // Object[] and fails the cast with ClassCastException.
        return new ResponseObject((Map<String, Object>)GENERAL_GSON.fromJson(json, Object.class));
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext cntx) throws JsonParseException {
        Object obj;
        if (json.isJsonNull()) {
            obj = null;

        } else if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                obj = primitive.getAsString();

            } else if (primitive.isNumber()) {
                obj = primitive.getAsNumber();

            } else if (primitive.isBoolean()) {
                obj = primitive.getAsBoolean();

            } else {
                obj = null;
            }
        } else if (json.isJsonArray()) {
            JsonArray jsonArray = json.getAsJsonArray();
            Object[] array = new Object[jsonArray.size()];
            int i = 0;
            for (JsonElement jsonElement : jsonArray) {
                // Recurses directly rather than through the context, so nested values never reach
                // other Gson adapters; the type argument is unused and passed as null.
                array[i++] = deserialize(jsonElement, null, cntx);
            }
            obj = array;

        } else if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            final Map<String, Object> m = new HashMap<String,Object>();
            for (Map.Entry<String, JsonElement> ent : jsonObject.entrySet()) {
                // For example, {"a":1,"b":[true,"x"]} gives a map with a mapped to a Number of 1
                // and b to an Object[] holding Boolean.TRUE and "x".
                m.put(ent.getKey(), deserialize(ent.getValue(), null, cntx));
            }
            obj = m;
        } else {
            throw new JsonParseException("Unknown JSON type for JsonElement " + json.toString());
        }
        return obj;
    }

}
