/*
 * Decides which block states count as chainable by default and builds the list of block ids to
 * import. isAllowed tries tags, an id suffix check and three fixed block sets in turn, and only
 * crops that must ripen go on to the age test in isMature. collectImportIds starts from the fixed
 * id list and appends every registry block whose default state passes isAllowed, up to a cap.
 */
package cn.ixvemex.generated.mod654b0a3c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.Tags;

/**
 * 内置默认可连锁方块的规则判定，以及导入用的默认方块注册名清单。
 *
 * 规则 = 全部原木 + 全部矿物 + 全部石头/圆石 + 额外石头类方块 + 任意年龄可采的作物 + 需成熟的作物。
 */
public final class ChainDefaults {

    /** 默认导入的方块注册名清单。 */
    public static final String[] DEFAULT_IMPORT_IDS = {
            "minecraft:stone", "minecraft:cobblestone",
            "minecraft:deepslate", "minecraft:cobbled_deepslate",
            "minecraft:granite", "minecraft:diorite", "minecraft:andesite",
            "minecraft:tuff", "minecraft:calcite", "minecraft:blackstone",
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore",
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:copper_ore", "minecraft:deepslate_copper_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore",
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore",
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
            "minecraft:nether_gold_ore", "minecraft:nether_quartz_ore", "minecraft:ancient_debris",
            "minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log",
            "minecraft:jungle_log", "minecraft:acacia_log", "minecraft:dark_oak_log",
            "minecraft:mangrove_log", "minecraft:cherry_log",
            "minecraft:crimson_stem", "minecraft:warped_stem",
            "minecraft:wheat", "minecraft:carrots", "minecraft:potatoes",
            "minecraft:beetroots", "minecraft:melon", "minecraft:pumpkin",
            "minecraft:sugar_cane", "minecraft:cactus", "minecraft:bamboo",
            "minecraft:kelp", "minecraft:kelp_plant",
            "minecraft:nether_wart", "minecraft:sweet_berry_bush", "minecraft:cocoa",
    };

    /** 标签之外额外算作石头类的具体方块。 */
    private static final Set<Block> STONE_EXTRA;

    static {
        // Stone-like blocks matched by identity, checked after the stone and cobblestone tags.
        Set<Block> s = new HashSet<>();
        s.add(Blocks.DEEPSLATE);
        s.add(Blocks.COBBLED_DEEPSLATE);
        s.add(Blocks.POLISHED_DEEPSLATE);
        s.add(Blocks.DEEPSLATE_BRICKS);
        s.add(Blocks.CRACKED_DEEPSLATE_BRICKS);
        s.add(Blocks.DEEPSLATE_TILES);
        s.add(Blocks.CRACKED_DEEPSLATE_TILES);
        s.add(Blocks.CHISELED_DEEPSLATE);
        s.add(Blocks.TUFF);
        s.add(Blocks.CALCITE);
        s.add(Blocks.BLACKSTONE);
        s.add(Blocks.POLISHED_BLACKSTONE);
        s.add(Blocks.POLISHED_BLACKSTONE_BRICKS);
        s.add(Blocks.GRANITE);
        s.add(Blocks.DIORITE);
        s.add(Blocks.ANDESITE);
        s.add(Blocks.POLISHED_GRANITE);
        s.add(Blocks.POLISHED_DIORITE);
        s.add(Blocks.POLISHED_ANDESITE);
        s.add(Blocks.SMOOTH_STONE);
        s.add(Blocks.MOSSY_COBBLESTONE);
        s.add(Blocks.BASALT);
        s.add(Blocks.POLISHED_BASALT);
        STONE_EXTRA = s;
    }

    /** 任意年龄即可采收的作物。 */
    private static final Set<Block> CROP_ANY_AGE = new HashSet<>();

    static {
        // Blocks accepted whatever their state.
        CROP_ANY_AGE.add(Blocks.MELON);
        CROP_ANY_AGE.add(Blocks.PUMPKIN);
        CROP_ANY_AGE.add(Blocks.SUGAR_CANE);
        CROP_ANY_AGE.add(Blocks.CACTUS);
        CROP_ANY_AGE.add(Blocks.BAMBOO);
        CROP_ANY_AGE.add(Blocks.BAMBOO_SAPLING);
        CROP_ANY_AGE.add(Blocks.KELP);
        CROP_ANY_AGE.add(Blocks.KELP_PLANT);
    }

    /** 需要成熟才可采收的作物。 */
    private static final Set<Block> CROP_NEED_MATURE = new HashSet<>();

    static {
        // Blocks accepted only when isMature finds their age property at its threshold.
        CROP_NEED_MATURE.add(Blocks.WHEAT);
        CROP_NEED_MATURE.add(Blocks.CARROTS);
        CROP_NEED_MATURE.add(Blocks.POTATOES);
        CROP_NEED_MATURE.add(Blocks.BEETROOTS);
        CROP_NEED_MATURE.add(Blocks.NETHER_WART);
        CROP_NEED_MATURE.add(Blocks.COCOA);
        CROP_NEED_MATURE.add(Blocks.SWEET_BERRY_BUSH);
    }

    /**
     * Static-only holder; never instantiated.
     */
    private ChainDefaults() {
    }

    /** 方块是否在默认连锁规则内。 */
    public static boolean isAllowed(BlockState state) {
        // 全部原木
        if (state.is(BlockTags.LOGS)) {
            return true;
        }
        // 全部矿物：按标签，另外按 id 后缀 _ore 补一道。
        if (state.is(Tags.Blocks.ORES)) {
            return true;
        }
        // Blocks outside the ores tag still count when their registry path ends in _ore; the tag
        // test runs first, so tagged ores skip the registry lookup.
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (key != null && key.getPath().endsWith("_ore")) {
            return true;
        }
        // 全部石头/圆石
        if (state.is(Tags.Blocks.STONES) || state.is(Tags.Blocks.COBBLESTONES)) {
            return true;
        }
        Block block = state.getBlock();
        if (STONE_EXTRA.contains(block)) {
            return true;
        }
        if (CROP_ANY_AGE.contains(block)) {
            return true;
        }
        // The age test's answer is returned as is, so an unripe crop from this set is rejected
        // without further checks.
        if (CROP_NEED_MATURE.contains(block)) {
            return isMature(state, block);
        }
        return false;
    }

    /**
     * 返回要导入的注册名列表：先是 DEFAULT_IMPORT_IDS，再补入注册表中符合规则的方块，
     * 总量达到 3000 即停止。
     */
    public static List<String> collectImportIds() {
        final int CAP = 3000;
        // The LinkedHashSet keeps the fixed ids first and in their listed order, and drops any
        // registry id that repeats one of them.
        LinkedHashSet<String> ids = new LinkedHashSet<>(Arrays.asList(DEFAULT_IMPORT_IDS));
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(b);
            if (key == null) continue;
            // Only the default state is tested, and for the ripening crops that state has age 0
            // and fails isMature, so those crops enter the list only through the fixed ids.
            if (isAllowed(b.defaultBlockState())) {
                ids.add(key.toString());
            }
            // The size check follows each add, so the list stops at 3000 entries once the registry
            // pushes it that far.
            if (ids.size() >= CAP) break;
        }
        return new ArrayList<>(ids);
    }

    private static boolean isMature(BlockState state, Block block) {
        // Wheat, carrots and potatoes must reach age 7, beetroots and nether wart age 3, sweet
        // berry bushes age 2 of their 0–3 range, and cocoa age 2; any other block is refused.
        if (block == Blocks.WHEAT || block == Blocks.CARROTS || block == Blocks.POTATOES) {
            return atLeast(state, BlockStateProperties.AGE_7, 7);
        }
        if (block == Blocks.BEETROOTS || block == Blocks.NETHER_WART) {
            return atLeast(state, BlockStateProperties.AGE_3, 3);
        }
        if (block == Blocks.SWEET_BERRY_BUSH) {
            return atLeast(state, BlockStateProperties.AGE_3, 2);
        }
        if (block == Blocks.COCOA) {
            return atLeast(state, BlockStateProperties.AGE_2, 2);
        }
        return false;
    }

    private static boolean atLeast(BlockState state, IntegerProperty prop, int min) {
        // The hasProperty guard returns false for a state without the property instead of letting
        // getValue throw; wheat at age 6 with min 7 gives false, and at age 7 gives true.
        return state.hasProperty(prop) && state.getValue(prop) >= min;
    }
}
