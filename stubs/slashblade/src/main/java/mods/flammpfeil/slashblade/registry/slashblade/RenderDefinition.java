// Stand-in for SlashBlade's RenderDefinition: the model and texture a named blade draws with.
package mods.flammpfeil.slashblade.registry.slashblade;

import net.minecraft.resources.ResourceLocation;

public class RenderDefinition {
    private final ResourceLocation modelName;
    private final ResourceLocation textureName;

    public RenderDefinition(ResourceLocation modelName, ResourceLocation textureName) {
        this.modelName = modelName;
        this.textureName = textureName;
    }

    public ResourceLocation getModelName() {
        return modelName;
    }

    public ResourceLocation getTextureName() {
        return textureName;
    }
}
