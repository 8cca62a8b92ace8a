// Stand-in for NeoForge's ObjModel: a Wavefront OBJ model read by ObjLoader, its top-level groups
// by name; baking gives a renderable (drawn by the engine).
package net.neoforged.neoforge.client.model.obj;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.StandaloneGeometryBakingContext;
import net.neoforged.neoforge.client.model.renderable.CompositeRenderable;

public class ObjModel {
    private final Set<String> rootComponentNames;

    ObjModel(Set<String> rootComponentNames) {
        this.rootComponentNames = rootComponentNames;
    }

    public Set<String> getRootComponentNames() {
        return rootComponentNames;
    }

    /**
     * This stub gives an empty renderable, while NeoForge bakes the model's groups.
     */
    public CompositeRenderable bakeRenderable(StandaloneGeometryBakingContext context) {
        return new CompositeRenderable();
    }

    /** Where the model is and how it is read. */
    public record ModelSettings(ResourceLocation modelLocation, boolean automaticCulling, boolean shadeQuads, boolean flipV,
            boolean emissiveAmbient, String mtlOverride) {
    }
}
