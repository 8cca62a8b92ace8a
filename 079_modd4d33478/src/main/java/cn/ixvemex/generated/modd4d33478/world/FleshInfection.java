/*
 * Turns blocks into flesh and places other building blocks, only on the server and only when a
 * game rule allows it. targetFleshBlock picks and caches the flesh block. tryInfect converts an
 * existing block, tryGrowFlesh and tryGrowBlock fill air, tryConvertBlock swaps vanilla blocks for
 * a given block, and tryHardenCell replaces existing flesh. Before writing, the conversion and
 * growth methods call FleshEntombGuard.prepareCell: REFUSE for filled cells and LIFT_KIN for air,
 * so kin standing there get moved. Flesh placed by tryInfect or tryGrowFlesh is reported to
 * FleshSpread.noteSeed, and the methods that take a level catch Throwable and return false.
 */
package cn.ixvemex.generated.modd4d33478.world;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

public final class FleshInfection {

    private static final Logger LOGGER = LogManager.getLogger("FleshMaidenAddon");

    /**
     * Joined with the detected parent mod id to look up its flesh block.
     */
    private static final String PARENT_FLESH_BLOCK_PATH = "flesh_block";

    private FleshInfection() {
    }

    /**
     * Vanilla blocks that are never infected, even though their namespace would otherwise qualify.
     */
    private static final Set<Block> SYSTEM_BLOCKS = Set.of(
            Blocks.f_50752_, Blocks.f_50375_, Blocks.f_152480_, Blocks.f_50257_,
            Blocks.f_50258_, Blocks.f_50446_, Blocks.f_50272_, Blocks.f_50448_,
            Blocks.f_50447_, Blocks.f_50677_, Blocks.f_50454_, Blocks.f_50678_, Blocks.f_50110_);

    /**
     * targetResolved is set only after the fallback is chosen, so a failed lookup is not retried
     * and the fallback is kept for the rest of the run.
     */
    private static Block cachedTarget;
    private static boolean targetResolved;

    // Resolved once: the parent mod's flesh block if usable, otherwise this mod's flesh soil.
    public static synchronized Block targetFleshBlock() {
        if (targetResolved) return cachedTarget;
        String id = TfthCompat.detectedModId();
        if (id != null) {
            try {
                Block parent = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id, PARENT_FLESH_BLOCK_PATH));
                // The parent block is used only if it is not air, has no block entity, and its
                // default state is solid.
                if (parent != null && parent != Blocks.f_50016_
                        && !(parent instanceof EntityBlock)
                        && parent.m_49966_().m_280296_()) {
                    cachedTarget = parent;
                    LOGGER.info("落步感染将生成《憎恶血肉》血肉方块：{}:{}", id, PARENT_FLESH_BLOCK_PATH);
                }
            } catch (Throwable t) {
                LOGGER.warn("查找《憎恶血肉》血肉方块失败，感染改用附属备用块：{}", t.getMessage());
            }
        }
        if (cachedTarget == null) {
            cachedTarget = GeneratedMod.FLESH_SOIL.get();
            LOGGER.info("落步感染将生成附属血肉地块 flesh_soil（未检测到父模组血肉方块）");
        }
        targetResolved = true;
        return cachedTarget;
    }

    public static boolean tryInfect(Level level, BlockPos pos) {
        return tryInfect(level, pos, true);
    }

    public static boolean tryInfect(Level level, BlockPos pos, boolean feedback) {
        try {
            // Client-side calls always return false.
            if (level.m_5776_()) return false;
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
            BlockState current = level.m_8055_(pos);
            if (!isInfectable(current)) return false;
            Block target = targetFleshBlock();
            if (target == null) return false;
            // A block that is already flesh is still noted as a seed, but false tells the caller
            // that nothing was converted.
            if (current.m_60734_() == target) {
                FleshSpread.noteSeed(level, pos);
                return false;
            }
            // REFUSE: any living occupant deep inside the cell blocks the conversion.
            if (level instanceof ServerLevel server && !FleshEntombGuard.prepareCell(server, pos, FleshEntombGuard.REFUSE)) return false;
            BlockState next = target.m_49966_();
            // Flag 3 notifies neighbours and sends the change to clients.
            if (!level.m_7731_(pos, next, 3)) return false;
            if (feedback) playFeedback(level, pos, next);
            FleshSpread.noteSeed(level, pos);
            return true;
        } catch (Throwable t) {
            LOGGER.warn("血肉感染转化失败（跳过本次）：{}", t.toString());
            return false;
        }
    }

    /**
     * Read-only check with tryInfect's block rules; it skips the game rule and occupant checks, so
     * true does not promise that tryInfect will succeed.
     */
    public static boolean convertibleAt(Level level, BlockPos pos) {
        try {
            if (level.m_5776_() || !level.m_46749_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            if (!isInfectable(state)) return false;
            Block target = targetFleshBlock();
            return target != null && state.m_60734_() != target;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean tryGrowFlesh(Level level, BlockPos pos, boolean feedback) {
        try {
            if (level.m_5776_() || !level.m_46749_(pos)) return false;
            // The top build height is exclusive and the bottom is inclusive.
            if (pos.m_123342_() >= level.m_151558_() || pos.m_123342_() < level.m_141937_()) return false;
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
            if (!level.m_8055_(pos).m_60795_()) return false;
            Block target = targetFleshBlock();
            if (target == null) return false;
            // LIFT_KIN lifts kin standing in the air cell onto the new block; any other occupant
            // aborts the growth.
            if (level instanceof ServerLevel server && !FleshEntombGuard.prepareCell(server, pos, FleshEntombGuard.LIFT_KIN)) return false;
            BlockState next = target.m_49966_();
            if (!level.m_7731_(pos, next, 3)) return false;
            if (feedback) playFeedback(level, pos, next);
            FleshSpread.noteSeed(level, pos);
            return true;
        } catch (Throwable t) {
            LOGGER.warn("血肉高塔施工失败（跳过这一格）：{}", t.toString());
            return false;
        }
    }

    /**
     * Same gates as tryGrowFlesh, but places the given block and does not note a seed.
     */
    public static boolean tryGrowBlock(Level level, BlockPos pos, Block target, boolean feedback) {
        try {
            if (level.m_5776_() || !level.m_46749_(pos) || target == null) return false;
            if (pos.m_123342_() >= level.m_151558_() || pos.m_123342_() < level.m_141937_()) return false;
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
            if (!level.m_8055_(pos).m_60795_()) return false;
            if (level instanceof ServerLevel server && !FleshEntombGuard.prepareCell(server, pos, FleshEntombGuard.LIFT_KIN)) return false;
            return placeBlock(level, pos, target, feedback);
        } catch (Throwable t) {
            LOGGER.warn("造城材料施工失败（跳过这一格）：{}", t.toString());
            return false;
        }
    }

    public static boolean replaceableWith(Level level, BlockPos pos, Block target) {
        try {
            if (level.m_5776_() || !level.m_46749_(pos) || target == null) return false;
            BlockState state = level.m_8055_(pos);
            // Air and non-infectable blocks are rejected, as is a block that is already the
            // target.
            if (state.m_60795_() || !isInfectable(state)) return false;
            if (state.m_60734_() == target) return false;
            ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            // Narrower than isInfectable: only the minecraft namespace qualifies, not this mod's
            // own blocks.
            return key != null && "minecraft".equals(key.m_135827_());
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean tryConvertBlock(Level level, BlockPos pos, Block target, boolean feedback) {
        try {
            // replaceableWith already covers the client side, loading, a null target and the block
            // rules.
            if (!replaceableWith(level, pos, target)) return false;
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
            if (level instanceof ServerLevel server && !FleshEntombGuard.prepareCell(server, pos, FleshEntombGuard.REFUSE)) return false;
            return placeBlock(level, pos, target, feedback);
        } catch (Throwable t) {
            LOGGER.warn("造城材料铺地失败（跳过这一格）：{}", t.toString());
            return false;
        }
    }

    /**
     * Replaces only cells that currently hold the flesh target, without an occupant check, since
     * such a cell is already solid.
     */
    public static boolean tryHardenCell(Level level, BlockPos pos, Block target) {
        try {
            if (level.m_5776_() || !level.m_46749_(pos) || target == null) return false;
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
            Block flesh = targetFleshBlock();
            if (flesh == null || level.m_8055_(pos).m_60734_() != flesh) return false;
            return placeBlock(level, pos, target, false);
        } catch (Throwable t) {
            LOGGER.warn("墙身硬化失败（跳过这一格）：{}", t.toString());
            return false;
        }
    }

    private static boolean placeBlock(Level level, BlockPos pos, Block target, boolean feedback) {
        BlockState next = target.m_49966_();
        if (!level.m_7731_(pos, next, 3)) return false;
        if (feedback) playFeedback(level, pos, next);
        return true;
    }

    /**
     * Rejects air, blocks with block entities, states holding any fluid (waterlogged ones
     * included), the system blocks, flesh obsidian and blocks from other namespaces.
     */
    private static boolean isInfectable(BlockState state) {
        if (state.m_60795_() || state.m_155947_()) return false;
        if (!state.m_60819_().m_76178_()) return false;
        if (SYSTEM_BLOCKS.contains(state.m_60734_())) return false;
        if (state.m_60734_() == GeneratedMod.FLESH_OBSIDIAN.get()) return false;
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (key == null) return false;
        return "minecraft".equals(key.m_135827_())
                || "mod_d4d33478".equals(key.m_135827_());
    }

    private static void playFeedback(Level level, BlockPos pos, BlockState placed) {
        if (level instanceof ServerLevel server) {
            server.m_8767_(new DustParticleOptions(new Vector3f(0.78F, 0.06F, 0.12F), 1.2F),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.9, pos.m_123343_() + 0.5, 12, 0.35, 0.12, 0.35, 0.02);
        }
        SoundEvent place = placed.m_60827_().m_56777_();
        if (place != null) {
            // Pitch ranges from 0.8 to 1.05 because the random float is in [0, 1).
            level.m_5594_(null, pos, place, SoundSource.BLOCKS, 0.55F, 0.8F + level.m_213780_().m_188501_() * 0.25F);
        }
    }
}
