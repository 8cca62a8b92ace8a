// Stand-in for Forge's ForgeRegistries: Forge's registries over the vanilla ones.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(BuiltInRegistries.ITEM, new ResourceLocation("air"));

    private ForgeRegistries() {
    }
}
