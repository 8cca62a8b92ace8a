// Stand-in for GeckoLib's GeometryTree: a geo model's bones, each with its parent's name (null at the top), in file order.
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.loading.json.raw.Model;

/**
 * Only parent names; GeckoLib's tree holds nested bone structures and properties.
 */
public record GeometryTree(Map<String, String> parents) {
    public static GeometryTree fromModel(Model model) {
        Map<String, String> parents = new LinkedHashMap<>();
        JsonObject geometry = model.json().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        if (geometry.has("bones")) {
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                parents.put(bone.get("name").getAsString(), bone.has("parent") ? bone.get("parent").getAsString() : null);
            }
        }
        return new GeometryTree(parents);
    }
}
