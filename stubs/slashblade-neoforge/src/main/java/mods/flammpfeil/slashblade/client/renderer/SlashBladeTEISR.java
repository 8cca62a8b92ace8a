// Stand-in for SlashBlade's SlashBladeTEISR (NeoForge form): the blade item's renderer, naming the
// model and texture a blade without its own draws with (drawing is not rebuilt).
package mods.flammpfeil.slashblade.client.renderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SlashBladeTEISR extends BlockEntityWithoutLevelRenderer {
    public SlashBladeTEISR() {
        super(null, null);
    }

    public ResourceLocation stackDefaultModel(ItemStack stack) {
        return ResourceLocation.fromNamespaceAndPath("slashblade", "model/blade.obj");
    }

    public ResourceLocation stackDefaultTexture(ItemStack stack) {
        return ResourceLocation.fromNamespaceAndPath("slashblade", "model/blade.png");
    }
}
