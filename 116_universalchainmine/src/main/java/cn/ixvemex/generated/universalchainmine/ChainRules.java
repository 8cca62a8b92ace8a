package cn.ixvemex.generated.universalchainmine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Which blocks a chain takes: those connected to the origin (touching at a face, edge or corner)
 * that are the origin's block or share one of its group tags, within {@code radius} blocks of the
 * origin on each axis.
 */
public final class ChainRules {
    private ChainRules() {}

    /** Tags whose blocks count as one group: a tree's logs, each ore with its deepslate form. */
    private static final List<TagKey<Block>> GROUPS = List.of(BlockTags.LOGS, BlockTags.COAL_ORES,
            BlockTags.IRON_ORES, BlockTags.COPPER_ORES, BlockTags.GOLD_ORES, BlockTags.REDSTONE_ORES,
            BlockTags.LAPIS_ORES, BlockTags.DIAMOND_ORES, BlockTags.EMERALD_ORES);

    /** The blocks to break after the origin, nearest first; truncated when more matched than {@code max}. */
    public record ScanResult(List<BlockPos> blocks, boolean truncated) {}

    /**
     * Breadth-first from the origin over all 26 neighbours, so blocks come out in order of how
     * many steps they are from the origin. The origin itself is never in the result, and max
     * counts only the blocks after it.
     */
    public static ScanResult scan(ServerLevel level, BlockPos origin, BlockState originState, ChainConfig config,
                                  boolean treeMode, int max) {
        List<BlockPos> found = new ArrayList<>();
        // Tree mode off: logs are not chained.
        if (max <= 0 || originState.isAir() || (!treeMode && originState.is(BlockTags.LOGS))) {
            return new ScanResult(found, false);
        }
        List<TagKey<Block>> tags = groupTagsOf(originState, config);
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        // The origin is marked seen first so that the zero offset, and any path back to it, never
        // adds it to the result.
        seen.add(origin);
        open.add(origin);
        while (!open.isEmpty()) {
            BlockPos at = open.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = at.offset(dx, dy, dz);
                        // Keeps the search in a cube of side 2 * radius + 1 centred on the origin
                        // (radius 32 gives 65). The bounds are tested before seen.add, so
                        // out-of-range positions are never recorded. A position that fails the
                        // block test stays in seen and is never read again.
                        if (Math.abs(next.getX() - origin.getX()) > config.radius
                                || Math.abs(next.getY() - origin.getY()) > config.radius
                                || Math.abs(next.getZ() - origin.getZ()) > config.radius
                                || !seen.add(next)) continue;
                        BlockState state = level.getBlockState(next);
                        if (state.isAir() || !matchesOrigin(state, originState, tags, config)) continue;
                        // Checked before adding, so truncated means at least one match beyond max
                        // was found. With max 2 and three matches, two blocks come back and
                        // truncated is true.
                        if (found.size() >= max) return new ScanResult(found, true);
                        found.add(next);
                        open.add(next);
                    }
                }
            }
        }
        // Every reachable match fitted within max.
        return new ScanResult(found, false);
    }

    /** The group tags the origin's block is in. */
    public static List<TagKey<Block>> groupTagsOf(BlockState origin, ChainConfig config) {
        List<TagKey<Block>> tags = new ArrayList<>();
        for (TagKey<Block> tag : GROUPS) {
            if (origin.is(tag)) tags.add(tag);
        }
        return tags;
    }

    /** Whether the state is the origin's block or shares one of its group tags. */
    public static boolean matchesOrigin(BlockState state, BlockState origin, List<TagKey<Block>> originTags,
                                        ChainConfig config) {
        // The same block always matches, with or without group tags.
        if (state.is(origin.getBlock())) return true;
        for (TagKey<Block> tag : originTags) {
            if (state.is(tag)) return true;
        }
        return false;
    }
}
