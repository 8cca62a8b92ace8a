// Stand-in for Minecraft's LootContextParams: the parameters a loot roll is given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class LootContextParams {
    /** The tool a block was broken with. */
    public static final LootContextParam<ItemStack> TOOL = new LootContextParam<>(ResourceLocation.withDefaultNamespace("tool"));

    private LootContextParams() {
    }
}
