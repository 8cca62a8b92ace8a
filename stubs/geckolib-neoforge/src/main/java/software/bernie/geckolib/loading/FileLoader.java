// Stand-in for GeckoLib's FileLoader: reads geo model and animation files through the resource manager.
package software.bernie.geckolib.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class FileLoader {
    private FileLoader() {
    }

    public static Model loadModelFile(ResourceLocation location, ResourceManager manager) {
        return new Model(read(location, manager));
    }

    public static BakedAnimations loadAnimationsFile(ResourceLocation location, ResourceManager manager) {
        Map<String, JsonObject> animations = new LinkedHashMap<>();
        JsonObject json = read(location, manager);
        if (json.has("animations")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
                // Each animation stays raw JSON here, where GeckoLib bakes it into keyframed
                // animations.
                animations.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        }
        return new BakedAnimations(animations);
    }

    private static JsonObject read(ResourceLocation location, ResourceManager manager) {
        try (Reader reader = manager.openAsReader(location)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load " + location, e);
        }
    }
}
