// Stand-in for SlashBlade's DefaultResources: the model and texture a blade without its own draws with.
package mods.flammpfeil.slashblade.init;

import net.minecraft.resources.ResourceLocation;

public class DefaultResources {
    public static final ResourceLocation resourceDefaultModel = new ResourceLocation("slashblade", "model/blade.obj");
    public static final ResourceLocation resourceDefaultTexture = new ResourceLocation("slashblade", "model/blade.png");
}
