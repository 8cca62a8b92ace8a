// Stand-in for NeoForge's VanillaGuiLayers: the ids of vanilla's HUD layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation ARMOR_LEVEL = ResourceLocation.withDefaultNamespace("armor_level");

    private VanillaGuiLayers() {
    }
}
