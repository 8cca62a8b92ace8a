/*
 * Lets players stack a carved pumpkin or jack o'lantern on two soul soil blocks and turns that
 * column into a soulsand figurine. canSpawn only tests for the shape. trySpawn works on the server
 * only: it finds the same match, clears the blocks and places the new entity at the bottom block.
 * It then gives the figurine the nearest player as owner and fires the summon criteria. The
 * pattern is built on first use and cached in a static field shared by every call.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;
import net.minecraft.world.level.block.state.pattern.BlockPattern;
import net.minecraft.world.level.block.state.pattern.BlockPatternBuilder;
import net.minecraft.world.level.block.state.predicate.BlockStatePredicate;

public final class SoulsandFigurineSummon {
    /**
     * Single-column pattern, built lazily by getPattern; null until the first lookup.
     */
    private static BlockPattern pattern;

    private SoulsandFigurineSummon() {
    }

    /**
     * Pure check with no world change, so it can be called on either side.
     */
    public static boolean canSpawn(final LevelReader level, final BlockPos pos) {
        return getPattern().find(level, pos) != null;
    }

    public static boolean trySpawn(final Level level, final BlockPos pos) {
        if (level.isClientSide()) {
            return false;
        }

        final BlockPattern.BlockPatternMatch match = getPattern().find(level, pos);
        if (match == null) {
            return false;
        }

        // The entity is created before any block is cleared, so a failed creation leaves the build
        // intact.
        final SoulsandFigurine figurine = GeneratedMod.SOULSAND_FIGURINE.get().create(level);
        if (figurine == null) {
            return false;
        }

        // Row 2 of the aisle is the lowest soul soil block, so the figurine is centred on where
        // the column's base stood, lifted 0.05 above that block's bottom.
        final BlockPos spawnPos = match.getBlock(0, 2, 0).getPos();
        // Blocks are cleared before the entity is added so it does not appear inside them.
        CarvedPumpkinBlock.clearPatternBlocks(level, match);
        figurine.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY() + 0.05D, spawnPos.getZ() + 0.5D, 0.0F, 0.0F);
        assignNearestOwner(level, figurine);

        level.addFreshEntity(figurine);
        // Only players within 5 blocks of the figurine's box receive the summoned-entity trigger.
        for (final ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, figurine.getBoundingBox().inflate(5.0D))) {
            CriteriaTriggers.SUMMONED_ENTITY.trigger(player, figurine);
        }
        // Neighbour updates for the cleared positions run only after the spawn.
        CarvedPumpkinBlock.updatePatternBlocks(level, match);
        return true;
    }

    /**
     * Keeps the player with the smallest squared distance among those within 8 blocks of the box;
     * on a tie the first one found stays, and with no player the owner is left unchanged.
     */
    public static void assignNearestOwner(final Level level, final SoulsandFigurine figurine) {
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (final ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, figurine.getBoundingBox().inflate(8.0D))) {
            final double distance = player.distanceToSqr(figurine);
            if (distance < best) {
                best = distance;
                nearest = player;
            }
        }
        if (nearest != null) {
            figurine.setOwnerUUID(nearest.getUUID());
        }
    }

    /**
     * Only these four spawn types return true; every other type, natural spawning included,
     * returns false.
     */
    public static boolean shouldAssignOwner(final MobSpawnType spawnType) {
        return spawnType == MobSpawnType.SPAWN_EGG
                || spawnType == MobSpawnType.MOB_SUMMONED
                || spawnType == MobSpawnType.DISPENSER
                || spawnType == MobSpawnType.BUCKET;
    }

    private static BlockPattern getPattern() {
        if (pattern == null) {
            // Aisle rows run top to bottom: the head block sits above two soul soil blocks, one
            // block wide.
            pattern = BlockPatternBuilder.start()
                    .aisle("^", "#", "#")
                    .where('^', BlockInWorld.hasState(state -> state.is(Blocks.CARVED_PUMPKIN) || state.is(Blocks.JACK_O_LANTERN)))
                    .where('#', BlockInWorld.hasState(BlockStatePredicate.forBlock(Blocks.SOUL_SOIL)))
                    .build();
        }
        return pattern;
    }
}
