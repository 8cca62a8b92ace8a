// Stand-in for Minecraft's BlockTags: the vanilla block tags that the mods name (their members are
// given where Blocks registers them).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DOORS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("doors"));
    public static final TagKey<Block> TRAPDOORS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("trapdoors"));
    public static final TagKey<Block> FENCE_GATES = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("fence_gates"));
    public static final TagKey<Block> ICE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("ice"));
    public static final TagKey<Block> FIRE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("fire"));
    public static final TagKey<Block> CAMPFIRES = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("campfires"));
    public static final TagKey<Block> SNOW = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("snow"));
    public static final TagKey<Block> MINEABLE_WITH_AXE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/axe"));
    public static final TagKey<Block> WITHER_IMMUNE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("wither_immune"));
    public static final TagKey<Block> CROPS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("crops"));
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> ANIMALS_SPAWNABLE_ON = create("animals_spawnable_on");
    public static final TagKey<Block> COAL_ORES = create("coal_ores");
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> REDSTONE_ORES = create("redstone_ores");
    public static final TagKey<Block> LAPIS_ORES = create("lapis_ores");
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores");
    public static final TagKey<Block> EMERALD_ORES = create("emerald_ores");
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = create("needs_diamond_tool");
    public static final TagKey<Block> NEEDS_IRON_TOOL = create("needs_iron_tool");
    public static final TagKey<Block> NEEDS_STONE_TOOL = create("needs_stone_tool");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/shovel"));
    public static final TagKey<Block> MINEABLE_WITH_HOE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/hoe"));

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
    // part 090 (nether army)
    public static final TagKey<Block> ANVIL = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("anvil"));
    public static final TagKey<Block> BEACON_BASE_BLOCKS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("beacon_base_blocks"));
    public static final TagKey<Block> PREVENT_MOB_SPAWNING_INSIDE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("prevent_mob_spawning_inside"));
    // part 059
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("deepslate_ore_replaceables"));
    public static final TagKey<Block> STONE_BRICKS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("stone_bricks"));
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("stone_ore_replaceables"));
}
