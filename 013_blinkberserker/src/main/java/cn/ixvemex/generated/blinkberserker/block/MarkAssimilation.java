package cn.ixvemex.generated.blinkberserker.block;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * Converts blocks in and around an entity's bounding box into their mark
 * stone equivalents.
 */
public final class MarkAssimilation {

    /** Maximum number of blocks converted per sweep. */
    private static final int MAX_PER_SWEEP = 10;

    /** Blocks that are never converted. */
    private static final Set<Block> PROTECTED = Set.of(
            Blocks.f_50752_, Blocks.f_50272_, Blocks.f_50448_, Blocks.f_50447_, Blocks.f_50677_,
            Blocks.f_50454_, Blocks.f_50678_, Blocks.f_50375_, Blocks.f_152480_, Blocks.f_50110_,
            Blocks.f_50142_, Blocks.f_50257_, Blocks.f_50446_, Blocks.f_50258_, Blocks.f_50080_,
            Blocks.f_50723_, Blocks.f_50724_, Blocks.f_50322_, Blocks.f_50323_, Blocks.f_50324_);

    /**
     * Static helpers only; never instantiated.
     */
    private MarkAssimilation() {}

    public static boolean isMarkBlock(Block block) {
        return block == GeneratedMod.MARK_STONE.get()
                || block == GeneratedMod.MARK_STONE_STAIRS.get()
                || block == GeneratedMod.MARK_STONE_SLAB.get()
                || block == GeneratedMod.MARK_STONE_FENCE.get()
                || block == GeneratedMod.MARK_STONE_WALL.get();
    }

    /** Converts up to MAX_PER_SWEEP blocks under, inside and beside the entity's box. */
    public static void assimilate(Entity member) {
        if (member != null && member.m_9236_() instanceof ServerLevel level) {
            AABB box = member.m_20191_();
            int minX = Mth.m_14107_(box.f_82288_);
            int maxX = Mth.m_14107_(box.f_82291_);
            int minZ = Mth.m_14107_(box.f_82290_);
            int maxZ = Mth.m_14107_(box.f_82293_);
            int minY = Mth.m_14107_(box.f_82289_);
            // The small epsilon stops a box whose top lies exactly on a block boundary from
            // reaching into the block above. For example, maxY 65.0 becomes 64.999999, which
            // floors to 64. The max with minY keeps a zero-height box on its own layer.
            int maxY = Mth.m_14107_(Math.max(box.f_82292_ - 1.0e-6, box.f_82289_));
            int budget = MAX_PER_SWEEP;

            // Sweep the layer below the box and every block inside it.
            for (int y = minY - 1; y <= maxY && budget > 0; y++) {
                for (int x = minX; x <= maxX && budget > 0; x++) {
                    for (int z = minZ; z <= maxZ && budget > 0; z++) {
                        budget = tryConvert(level, new BlockPos(x, y, z), budget);
                    }
                }
            }

            // Then the four horizontal neighbours of the feet block.
            BlockPos feet = member.m_20183_();
            // Side neighbours are tried only with budget left over from the box sweep.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (budget <= 0) break;
                budget = tryConvert(level, feet.m_121945_(side), budget);
            }
        }
    }

    private static int tryConvert(ServerLevel level, BlockPos pos, int budget) {
        // Unloaded positions are skipped, so a sweep never touches chunks that are not loaded.
        if (budget <= 0 || !level.m_46749_(pos)) {
            return budget;
        }
        BlockState old = level.m_8055_(pos);
        BlockState fresh = markEquivalent(old, level, pos);
        if (fresh == null) {
            return budget;
        }
        // Flag 3 updates neighbours and notifies clients, so fences and walls re-evaluate their
        // connections.
        level.m_7731_(pos, fresh, 3);
        RandomSource random = level.m_213780_();
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.5;
        double cz = pos.m_123343_() + 0.5;
        level.m_8767_(ParticleTypes.f_123755_, cx, cy, cz, 4, 0.35, 0.35, 0.35, 0.01);
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 4, 0.35, 0.35, 0.35, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_12401_,
                SoundSource.BLOCKS, 0.4F, 1.3F + random.m_188501_() * 0.6F);
        // Only a successful conversion spends budget, so at most MAX_PER_SWEEP blocks change per
        // call.
        return budget - 1;
    }

    /** Returns the mark state that replaces old, or null when the block is air,
     *  has a block entity, holds a fluid, is protected or already marked, or has
     *  no matching shape. Stairs, slabs, fences and walls become the matching
     *  mark block; full cubes become mark stone. */
    public static BlockState markEquivalent(BlockState old, ServerLevel level, BlockPos pos) {
        // Air and blocks with a block entity are never replaced, so their contents are not lost.
        if (old.m_60795_() || old.m_155947_()) return null;
        // Any non-empty fluid state, including a waterlogged block, is left as is.
        if (!old.m_60819_().m_76178_()) return null;
        Block block = old.m_60734_();
        // Already-marked blocks return null, so repeated sweeps cost no budget on them.
        if (isMarkBlock(block) || PROTECTED.contains(block) || block instanceof CoffinAltarBlock) return null;
        // Copy over properties that share name and value type (orientation, half, connections)
        if (block instanceof StairBlock) {
            return carry(old, GeneratedMod.MARK_STONE_STAIRS.get().m_49966_());
        }
        if (block instanceof SlabBlock) {
            return carry(old, GeneratedMod.MARK_STONE_SLAB.get().m_49966_());
        }
        if (block instanceof FenceBlock) {
            return carry(old, GeneratedMod.MARK_STONE_FENCE.get().m_49966_());
        }
        if (block instanceof WallBlock) {
            return carry(old, GeneratedMod.MARK_STONE_WALL.get().m_49966_());
        }
        // Only blocks whose shape is a single full cube become plain mark stone.
        if (isFullCube(old, level, pos)) {
            return GeneratedMod.MARK_STONE.get().m_49966_();
        }
        return null;
    }

    private static boolean isFullCube(BlockState state, ServerLevel level, BlockPos pos) {
        List<AABB> boxes = state.m_60808_(level, pos).m_83299_();
        // Multi-box shapes such as corners are rejected even if they fill the cell.
        if (boxes.size() != 1) return false;
        AABB b = boxes.get(0);
        // The tolerances absorb floating-point error. A box from 0 to 1 on every axis passes,
        // while 0 to 0.875 in height fails.
        return b.f_82288_ <= 1.0e-7 && b.f_82289_ <= 1.0e-7 && b.f_82290_ <= 1.0e-7
                && b.f_82291_ >= 0.9999999 && b.f_82292_ >= 0.9999999 && b.f_82293_ >= 0.9999999;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState carry(BlockState from, BlockState to) {
        for (Property<?> dstProperty : to.m_61147_()) {
            Property<?> src = from.m_60734_().m_49965_().m_61081_(dstProperty.m_61708_());
            // Both the name and the value class must match, so passing the source's value to the
            // target state is type-compatible despite the raw cast.
            if (src != null && src.m_61709_().equals(dstProperty.m_61709_())) {
                to = (BlockState) to.m_61124_((Property) src, from.m_61143_(src));
            }
        }
        return to;
    }
}
