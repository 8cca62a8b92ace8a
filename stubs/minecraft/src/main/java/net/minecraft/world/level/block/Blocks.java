// Stand-in for Minecraft's Blocks: the vanilla blocks that the mods and the stand-in's world name.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.ANIMALS_SPAWNABLE_ON);
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Block FARMLAND = register("farmland", new FarmBlock(BlockBehaviour.Properties.of().strength(0.6F, 0.6F)));
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new BrushableBlock(SAND, SoundEvents.BRUSH_SAND, BlockBehaviour.Properties.of()));
    public static final Block SNIFFER_EGG = register("sniffer_egg", new SnifferEggBlock(BlockBehaviour.Properties.of()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of()));
    /** The stand-in's one source of a redstone signal (Level.hasNeighborSignal). */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()));

    public static final Block DRIED_KELP_BLOCK = register("dried_kelp_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()), BlockTags.LOGS);
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.IRON_ORES);
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of()));
    public static final Block TORCH = register("torch", new TorchBlock(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(BlockBehaviour.Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(BlockBehaviour.Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.IRON_ORES);
    public static final Block CARROTS = register("carrots", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block POTATOES = register("potatoes", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block BEETROOTS = register("beetroots", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block BAMBOO = register("bamboo", new BambooStalkBlock(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    /** Registers the block as a member of the tags (vanilla's tag data). */
    @SafeVarargs
    private static Block register(String id, Block block, TagKey<Block>... tags) {
        block.tags.addAll(java.util.List.of(tags));
        return register(id, block);
    }
}
