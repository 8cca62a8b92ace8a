// Stand-in for Minecraft's Blocks: the vanilla blocks that the mods and the stand-in's world name.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers each listed block under its id in BuiltInRegistries.BLOCK as the class loads, in
 * declaration order, so a field passed to another block's constructor (SAND, OAK_PLANKS,
 * DARK_OAK_PLANKS) must be declared above it. Unlike Minecraft, most entries are plain Block with
 * default properties rather than their own block classes and settings. Tag membership is also
 * written straight into each block's tags set, by the tagged register overload and the two static
 * blocks, instead of coming from data packs, and it covers fewer blocks than vanilla's tags.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_PORTAL = register("end_portal", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_GATEWAY = register("end_gateway", new Block(BlockBehaviour.Properties.of()));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(BlockBehaviour.Properties.of()));
    public static final Block JIGSAW = register("jigsaw", new Block(BlockBehaviour.Properties.of()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block MYCELIUM = register("mycelium", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_SAND = register("red_sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(BlockBehaviour.Properties.of()));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of()));
    /**
     * Vanilla stone has strength 1.5, blast resistance 6 and needs the correct tool for drops;
     * here it keeps the default properties, and only the pickaxe tag is set.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(BlockBehaviour.Properties.of()), BlockTags.BEACON_BASE_BLOCKS);
    public static final Block SLIME_BLOCK = register("slime_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_WEIGHTED_PRESSURE_PLATE = register("light_weighted_pressure_plate", new BasePressurePlateBlock(BlockBehaviour.Properties.of()));
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", new Block(BlockBehaviour.Properties.of()));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(BlockBehaviour.Properties.of()));
    public static final Block PISTON = register("piston", new Block(BlockBehaviour.Properties.of()));
    public static final Block PISTON_HEAD = register("piston_head", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(BlockBehaviour.Properties.of()));
    public static final Block TNT = register("tnt", new TntBlock(BlockBehaviour.Properties.of()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(BlockBehaviour.Properties.of()));
    /**
     * Vanilla puts cobblestone in the pickaxe-mineable tag and NeoForge in c:cobblestones; this
     * stub gives it no tags at all.
     */
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block SPAWNER = register("spawner", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of()));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BASALT = register("basalt", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", new Block(BlockBehaviour.Properties.of()));
    public static final Block WARPED_NYLIUM = register("warped_nylium", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.ANIMALS_SPAWNABLE_ON);
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Block FARMLAND = register("farmland", new FarmBlock(BlockBehaviour.Properties.of().strength(0.6F, 0.6F)));
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_SHOVEL);
    /**
     * A plain Block here, whereas vanilla's water is a LiquidBlock backed by a flowing fluid.
     */
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new BrushableBlock(SAND, SoundEvents.BRUSH_SAND, BlockBehaviour.Properties.of()));
    public static final Block SNIFFER_EGG = register("sniffer_egg", new SnifferEggBlock(BlockBehaviour.Properties.of()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of()), BlockTags.NEEDS_DIAMOND_TOOL);
    /** The stand-in's one source of a redstone signal (Level.hasNeighborSignal). */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.of()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new BlastFurnaceBlock(BlockBehaviour.Properties.of()));
    public static final Block SMOKER = register("smoker", new SmokerBlock(BlockBehaviour.Properties.of()));

    public static final Block DRIED_KELP_BLOCK = register("dried_kelp_block", new Block(BlockBehaviour.Properties.of()));
    /**
     * Vanilla's logs tag covers every log; here only oak has it, so DARK_OAK_LOG, BIRCH_LOG,
     * SPRUCE_LOG and STRIPPED_SPRUCE_LOG below lack it.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()), BlockTags.LOGS);
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.IRON_ORES, BlockTags.NEEDS_STONE_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.IRON_ORES, BlockTags.NEEDS_STONE_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block COAL_ORE = register("coal_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.COAL_ORES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.COAL_ORES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block COPPER_ORE = register("copper_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.COPPER_ORES, BlockTags.NEEDS_STONE_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.COPPER_ORES, BlockTags.NEEDS_STONE_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.GOLD_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.GOLD_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.REDSTONE_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.REDSTONE_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.EMERALD_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.EMERALD_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.LAPIS_ORES, BlockTags.NEEDS_STONE_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.LAPIS_ORES, BlockTags.NEEDS_STONE_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.DIAMOND_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.DIAMOND_ORES, BlockTags.NEEDS_IRON_TOOL, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.GOLD_ORES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of()), BlockTags.MINEABLE_WITH_PICKAXE);
    /** Lava (a source: flowing is the engine's) that water beside or above hardens to obsidian as it is placed or a neighbour changes, as vanilla's LiquidBlock does. */
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected void onPlace(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.level.block.state.BlockState oldState, boolean movedByPiston) {
            harden(level, pos);
        }

        @Override
        protected void neighborChanged(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                Block block, net.minecraft.core.BlockPos fromPos, boolean isMoving) {
            harden(level, pos);
        }

        /** The block it becomes is the one the loaders' listeners leave (NeoForge's FluidPlaceBlockEvent). */
        private void harden(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
            // In vanilla's LiquidBlock, water next to flowing lava gives cobblestone, lava over
            // soul soil beside blue ice gives basalt, and each change plays a fizz; this check has
            // no source test, always yields obsidian (before listeners) and plays nothing.
            for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                if (!level.isClientSide() && direction != net.minecraft.core.Direction.DOWN && level.getFluidState(pos.relative(direction)).is(net.minecraft.tags.FluidTags.WATER)) {
                    net.minecraft.world.level.block.state.BlockState hardened = OBSIDIAN.defaultBlockState();
                    for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
                        hardened = listener.fluidPlaceBlock(level, pos, pos, hardened);
                    }
                    level.setBlock(pos, hardened, 3);
                    return;
                }
            }
        }
    });
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of()));
    public static final Block TORCH = register("torch", new TorchBlock(BlockBehaviour.Properties.of()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(BlockBehaviour.Properties.of()), BlockTags.BEDS);
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(BlockBehaviour.Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(BlockBehaviour.Properties.of(), 1));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new CarvedPumpkinBlock(BlockBehaviour.Properties.of()));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new CarvedPumpkinBlock(BlockBehaviour.Properties.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of()));
    public static final Block CARROTS = register("carrots", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block POTATOES = register("potatoes", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block BEETROOTS = register("beetroots", new CropBlock(BlockBehaviour.Properties.of()), BlockTags.CROPS);
    public static final Block BAMBOO = register("bamboo", new BambooStalkBlock(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_ICE = register("blue_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block FERN = register("fern", new Block(BlockBehaviour.Properties.of()));
    /**
     * Vanilla's dirt tag also holds podzol, mycelium and rooted dirt, which get no tags in this
     * stub.
     */
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of()), BlockTags.LEAVES);
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_GRANITE = register("polished_granite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BASALT = register("polished_basalt", new Block(BlockBehaviour.Properties.of()));
    public static final Block MELON = register("melon", new Block(BlockBehaviour.Properties.of()));
    public static final Block PUMPKIN = register("pumpkin", new Block(BlockBehaviour.Properties.of()));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(BlockBehaviour.Properties.of()));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of()));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new Block(BlockBehaviour.Properties.of()));
    public static final Block KELP = register("kelp", new Block(BlockBehaviour.Properties.of()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_WART = register("nether_wart", new Block(BlockBehaviour.Properties.of()));
    public static final Block COCOA = register("cocoa", new Block(BlockBehaviour.Properties.of()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(BlockBehaviour.Properties.of()));

    // part 081 (trolley problem): the blocks its scenes and terminal build with
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_FIRE = register("soul_fire", new SoulFireBlock(BlockBehaviour.Properties.of()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(BlockBehaviour.Properties.of(), 2));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of()));
    public static final Block CAULDRON = register("cauldron", new CauldronBlock(BlockBehaviour.Properties.of()));
    public static final Block LANTERN = register("lantern", new LanternBlock(BlockBehaviour.Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of()), BlockTags.BEACON_BASE_BLOCKS);
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of()));
    public static final Block GREEN_STAINED_GLASS_PANE = register("green_stained_glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_STAINED_GLASS_PANE = register("red_stained_glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_STAINED_GLASS = register("light_gray_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block TERRACOTTA = register("terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of()));
    public static final Block MUD = register("mud", new Block(BlockBehaviour.Properties.of()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_WOOL = register("red_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIME_WOOL = register("lime_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(BlockBehaviour.Properties.of()));
    public static final Block RAIL = register("rail", new RailBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of().noCollission()));

    static {
        // vanilla's tag data for part 081's ground checks
        java.util.List.of(GRASS_BLOCK, DIRT, MUD, MOSS_BLOCK).forEach(b -> b.tags.add(BlockTags.DIRT));
        java.util.List.of(STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE).forEach(b -> b.tags.add(BlockTags.BASE_STONE_OVERWORLD));
        // Vanilla's sand tag also holds red sand and suspicious sand; here SAND alone carries it.
        SAND.tags.add(BlockTags.SAND);
    }

    private Blocks() {
    }

    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block LECTERN = register("lectern", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of()), BlockTags.BEACON_BASE_BLOCKS);
    public static final Block FLETCHING_TABLE = register("fletching_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block BRICKS = register("bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of()));
    // part 099 (trial dungeon): the camp's and rooms' blocks
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(BlockBehaviour.Properties.of()));
    public static final Block LARGE_AMETHYST_BUD = register("large_amethyst_bud", new AmethystClusterBlock(BlockBehaviour.Properties.of()));
    public static final Block MEDIUM_AMETHYST_BUD = register("medium_amethyst_bud", new AmethystClusterBlock(BlockBehaviour.Properties.of()));
    public static final Block SMALL_AMETHYST_BUD = register("small_amethyst_bud", new AmethystClusterBlock(BlockBehaviour.Properties.of()));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(BlockBehaviour.Properties.of()));
    public static final Block WITHER_SKELETON_WALL_SKULL = register("wither_skeleton_wall_skull", new Block(BlockBehaviour.Properties.of()));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", new Block(BlockBehaviour.Properties.of()));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARREL = register("barrel", new Block(BlockBehaviour.Properties.of()));
    public static final Block BELL = register("bell", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACK_CARPET = register("black_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACK_WOOL = register("black_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_CARPET = register("blue_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(BlockBehaviour.Properties.of()));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_ROD = register("end_rod", new Block(BlockBehaviour.Properties.of()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(BlockBehaviour.Properties.of()));
    public static final Block FLOWER_POT = register("flower_pot", new Block(BlockBehaviour.Properties.of()));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_CARPET = register("gray_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRINDSTONE = register("grindstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(BlockBehaviour.Properties.of()));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(BlockBehaviour.Properties.of()));
    public static final Block LODESTONE = register("lodestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(BlockBehaviour.Properties.of()), BlockTags.BEACON_BASE_BLOCKS);
    public static final Block SNOW = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.of()));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(BlockBehaviour.Properties.of()), BlockTags.BEACON_BASE_BLOCKS);
    /**
     * Vanilla obsidian has strength 50 and blast resistance 1200 and is in the needs-diamond-tool
     * tag; here the strength is the default and only the pickaxe tag is set.
     */
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops()), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block NETHER_PORTAL = register("nether_portal", new NetherPortalBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block RED_BANNER = register("red_banner", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block RED_WALL_BANNER = register("red_wall_banner", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block POTTED_FERN = register("potted_fern", new Block(BlockBehaviour.Properties.of()));
    public static final Block PURPLE_CARPET = register("purple_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_CARPET = register("red_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(BlockBehaviour.Properties.of()));
    public static final Block CANDLE = register("candle", new CandleBlock(BlockBehaviour.Properties.of()));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new WallTorchBlock(BlockBehaviour.Properties.of()));
    public static final Block BIRCH_LOG = register("birch_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACK_CONCRETE = register("black_concrete", new Block(BlockBehaviour.Properties.of()));
    /**
     * Vanilla lists these in the leaves tag; in this stub OAK_LEAVES is the only block given it.
     */
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(BlockBehaviour.Properties.of()));
    public static final Block GLASS_PANE = register("glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS = register("grass", new Block(BlockBehaviour.Properties.of()));
    public static final Block LARGE_FERN = register("large_fern", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_SLAB = register("oak_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(BlockBehaviour.Properties.of()));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    // NeoForge's common tags (c:) on vanilla's blocks, as its data pack fills them
    static {
        TagKey<Block> stones = TagKey.create(net.minecraft.core.registries.Registries.BLOCK, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("c", "stones"));
        TagKey<Block> cobblestones = TagKey.create(net.minecraft.core.registries.Registries.BLOCK, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("c", "cobblestones"));
        for (Block block : java.util.List.of(STONE, GRANITE, DIORITE, ANDESITE, DEEPSLATE, TUFF)) {
            block.tags.add(stones);
        }
        // NeoForge's c:cobblestones also takes in plain cobblestone through its sub-tags; only
        // these two blocks get it here.
        for (Block block : java.util.List.of(COBBLED_DEEPSLATE, MOSSY_COBBLESTONE)) {
            block.tags.add(cobblestones);
        }
    }

    /** Registers the block as a member of the tags (vanilla's tag data). */
    @SafeVarargs
    private static Block register(String id, Block block, TagKey<Block>... tags) {
        // Vanilla's Block has no tags set of its own; here membership is fixed once at class load
        // and nothing reloads it.
        block.tags.addAll(java.util.List.of(tags));
        return register(id, block);
    }
    // part 090 (nether army)
    public static final Block BEACON = register("beacon", new BeaconBlock(BlockBehaviour.Properties.of()));
    public static final Block BUBBLE_COLUMN = register("bubble_column", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", new Block(BlockBehaviour.Properties.of()));
    public static final Block RAW_GOLD_BLOCK = register("raw_gold_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new Block(BlockBehaviour.Properties.of()));
    public static final Block WITHER_ROSE = register("wither_rose", new Block(BlockBehaviour.Properties.of()));
    // part 059
    public static final Block BROWN_CARPET = register("brown_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock(BlockBehaviour.Properties.of()));
    public static final Block COMPOSTER = register("composter", new ComposterBlock(BlockBehaviour.Properties.of()));
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block GREEN_WOOL = register("green_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block LADDER = register("ladder", new LadderBlock(BlockBehaviour.Properties.of()));
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of()));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", new BasePressurePlateBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of()));
}
