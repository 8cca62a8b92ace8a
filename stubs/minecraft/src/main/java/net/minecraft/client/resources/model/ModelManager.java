// Stand-in for Minecraft's ModelManager: the baked models; the stand-in bakes none (every model is the missing one).
package net.minecraft.client.resources.model;

public class ModelManager {
    public BakedModel getModel(ModelResourceLocation id) {
        return BakedModel.MISSING;
    }
    // part 090 (nether army)
    /** The texture atlas of that id (the stand-in stitches none). */
    public net.minecraft.client.renderer.texture.TextureAtlas getAtlas(net.minecraft.resources.ResourceLocation location) {
        // A new atlas is made on each call, so two calls never return the same object; Minecraft's
        // returns the one stitched atlas for that id.
        return new net.minecraft.client.renderer.texture.TextureAtlas(location);
    }
}
