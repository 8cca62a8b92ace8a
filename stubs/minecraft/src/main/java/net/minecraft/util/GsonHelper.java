// Stand-in for Minecraft's GsonHelper: reads a JSON object.
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static JsonObject parse(Reader reader) {
        return JsonParser.parseReader(reader).getAsJsonObject();
    }

    public static com.google.gson.JsonArray getAsJsonArray(JsonObject object, String member) {
        // A member that is present but of the wrong type also gets this "Missing" message here.
        // The game instead says it expected the member to be another type, and gives the type it
        // found.
        if (!object.has(member) || !object.get(member).isJsonArray()) {
            throw new com.google.gson.JsonSyntaxException("Missing " + member + ", expected to find a JsonArray");
        }
        return object.getAsJsonArray(member);
    }

    public static String getAsString(JsonObject object, String member) {
        if (!object.has(member) || !object.get(member).isJsonPrimitive()) {
            throw new com.google.gson.JsonSyntaxException("Missing " + member + ", expected to find a string");
        }
        return object.get(member).getAsString();
    }

    public static boolean getAsBoolean(JsonObject object, String member) {
        if (!object.has(member) || !object.get(member).isJsonPrimitive()) {
            throw new com.google.gson.JsonSyntaxException("Missing " + member + ", expected to find a Boolean");
        }
        return object.get(member).getAsBoolean();
    }
}
