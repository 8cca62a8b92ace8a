/*
 * Loads dialogue pools from a bundled JSON resource into an immutable map of category to lines,
 * and lets callers fetch a pool or append one to an existing array. The load runs in the static
 * initializer, so a missing resource or an IOException while reading it surfaces as
 * IllegalStateException on first use of the class.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

final class ExpandedDialogue {
    private static final Map<String, String[]> POOLS = load();

    private static Map<String, String[]> load() {
        try (InputStream input = ExpandedDialogue.class
                .getResourceAsStream("/assets/netsha_floral_boss/interaction_dialogue.json")) {
            if (input == null) throw new IOException("Missing interaction dialogue");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Map<String, String[]> result = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonArray rows = entry.getValue().getAsJsonArray();
                String[] lines = new String[rows.size()];
                // Each row is itself an array and only its first element is kept:
                // [["hi","x"],["bye"]] gives {"hi","bye"}.
                for (int i = 0; i < lines.length; i++) lines[i] = rows.get(i).getAsJsonArray().get(0).getAsString();
                result.put(entry.getKey(), lines);
            }
            return Map.copyOf(result);
        } catch (IOException error) {
            throw new IllegalStateException("Unable to load Netsha dialogue", error);
        }
    }

    static String[] pool(String category) {
        // An unknown category throws NullPointerException with the category as its message instead
        // of returning null.
        return Objects.requireNonNull(POOLS.get(category), category);
    }

    static String[] append(String category, String[] original) {
        String[] extra = pool(category);
        // Always builds a new array with the original lines first and the pool after; 2 lines plus
        // a 3-line pool give 5.
        String[] result = Arrays.copyOf(original, original.length + extra.length);
        System.arraycopy(extra, 0, result, original.length, extra.length);
        return result;
    }

    private ExpandedDialogue() {
    }
}
