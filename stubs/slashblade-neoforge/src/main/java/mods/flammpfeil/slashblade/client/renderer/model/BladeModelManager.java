// Stand-in for SlashBlade's BladeModelManager: the blade models by name, each loaded once.
package mods.flammpfeil.slashblade.client.renderer.model;

import java.util.HashMap;
import java.util.Map;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import net.minecraft.resources.ResourceLocation;

public class BladeModelManager {
    private static final BladeModelManager INSTANCE = new BladeModelManager();
    private final Map<ResourceLocation, WavefrontObject> models = new HashMap<>();

    public static BladeModelManager getInstance() {
        return INSTANCE;
    }

    public WavefrontObject getModel(ResourceLocation location) {
        return models.computeIfAbsent(location, WavefrontObject::new);
    }
}
