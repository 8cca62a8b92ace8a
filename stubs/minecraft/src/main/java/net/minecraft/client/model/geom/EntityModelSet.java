// Stand-in for Minecraft's EntityModelSet: the entity model layers the mods registered, baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    /**
     * The layers are kept in a static map filled through register, unlike Minecraft's set, which
     * takes its roots from LayerDefinitions when resources reload.
     */
    private static final Map<ModelLayerLocation, LayerDefinition> ROOTS = new HashMap<>();

    public static void register(ModelLayerLocation location, LayerDefinition definition) {
        ROOTS.put(location, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = ROOTS.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }
}
