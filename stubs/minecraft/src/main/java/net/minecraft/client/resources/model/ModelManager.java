// Stand-in for Minecraft's ModelManager: the baked models; the stand-in bakes none (every model is the missing one).
package net.minecraft.client.resources.model;

public class ModelManager {
    public BakedModel getModel(ModelResourceLocation id) {
        return BakedModel.MISSING;
    }
}
