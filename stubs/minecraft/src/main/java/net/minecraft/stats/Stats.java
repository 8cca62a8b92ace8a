// Stand-in for Minecraft's Stats: the vanilla statistic types that the mods name.
package net.minecraft.stats;

import net.minecraft.world.level.block.Block;

public final class Stats {
    public static final StatType<Block> BLOCK_MINED = new StatType<>("minecraft.mined");
    public static final StatType<net.minecraft.world.item.Item> ITEM_USED = new StatType<>("minecraft.used");
    public static final StatType<net.minecraft.resources.ResourceLocation> CUSTOM = new StatType<>("minecraft.custom");
    /** Counted when a player dies. */
    /** Counted when a player kills a mob. */
    public static final net.minecraft.resources.ResourceLocation MOB_KILLS = net.minecraft.resources.ResourceLocation.withDefaultNamespace("mob_kills");
    public static final net.minecraft.resources.ResourceLocation DEATHS = net.minecraft.resources.ResourceLocation.withDefaultNamespace("deaths");

    private Stats() {
    }
    // part 090 (nether army)
    public static final net.minecraft.resources.ResourceLocation INTERACT_WITH_ANVIL = net.minecraft.resources.ResourceLocation.withDefaultNamespace("interact_with_anvil");
}
