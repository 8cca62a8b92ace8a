// Stand-in for Mojang's DataFixerUpper (JsonOps): JSON (Gson's tree) as data for codecs.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    @Override
    public JsonElement empty() {
        return com.google.gson.JsonNull.INSTANCE;
    }
}
