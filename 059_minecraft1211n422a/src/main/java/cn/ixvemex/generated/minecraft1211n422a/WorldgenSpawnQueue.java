/*
 * Holds spawns requested during world generation in one static concurrent queue and carries them
 * out later from tick. Each tick call handles at most two entries, and only those in the ticking
 * level's dimension whose chunk is loaded. An entry either registers a mana cave and spawns its
 * slimes, places a wandering witch, or places an adventurer.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public final class WorldgenSpawnQueue {
    /**
     * When the queue is full, the oldest entry is dropped first, so the 513th request evicts the
     * earliest one.
     */
    private static final int LIMIT = 512;
    /**
     * The iterator of ConcurrentLinkedQueue is weakly consistent, so entries can be added or
     * removed while tick walks the queue.
     */
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();

    private WorldgenSpawnQueue() {
    }

    public static void queueManaCave(ServerLevel level, BlockPos center, boolean large) {
        add(level, center, Kind.MANA_CAVE, large);
    }

    public static void queueWitch(ServerLevel level, BlockPos pos) {
        add(level, pos, Kind.WANDERING_WITCH, false);
    }

    public static void queueAdventurer(ServerLevel level, BlockPos pos) {
        add(level, pos, Kind.ADVENTURER, false);
    }

    private static void add(ServerLevel level, BlockPos pos, Kind kind, boolean largeManaCave) {
        if (PENDING.size() >= LIMIT) PENDING.poll();
        // The position is copied with immutable so a mutable BlockPos that the caller reuses
        // cannot change the queued entry.
        PENDING.add(new Pending(level.dimension(), pos.immutable(), kind, largeManaCave));
    }

    public static void tick(ServerLevel level) {
        int budget = 2;
        for (Pending pending : PENDING) {
            if (budget <= 0) break;
            // Entries from other dimensions or unloaded chunks stay queued for a later call. A
            // false result from remove means the entry is already gone, so it is not run twice.
            if (!pending.dimension().equals(level.dimension()) || !level.hasChunkAt(pending.pos()) || !PENDING.remove(pending)) continue;
            switch (pending.kind()) {
                case MANA_CAVE -> {
                    ManaCaveData.get(level).add(pending.pos(), pending.largeManaCave());
                    ElementalSlimeSpawning.spawnManaCave(level, pending.pos(), level.random, pending.largeManaCave());
                }
                case WANDERING_WITCH -> spawnWitch(level, pending.pos());
                case ADVENTURER -> spawnAdventurer(level, pending.pos());
            }
            // Only entries that actually run use up the budget; skipped ones do not.
            budget--;
        }
    }

    private static void spawnWitch(ServerLevel level, BlockPos pos) {
        AABB area = new AABB(pos).inflate(1.5D);
        // Skips the spawn if a wandering witch is already within 1.5 blocks of the target block.
        if (!level.getEntities(EntityTypeTest.forClass(WanderingWitch.class), area, entity -> true).isEmpty()) return;
        WanderingWitch witch = GeneratedMod.WANDERING_WITCH.get().create(level);
        if (witch == null) return;
        witch.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // The STRUCTURE reason makes finalizeSpawn roll the spells, set the mana pools and mark
        // the witch persistent.
        witch.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        witch.setPersistenceRequired();
        level.addFreshEntityWithPassengers(witch);
    }

    private static void spawnAdventurer(ServerLevel level, BlockPos pos) {
        // Requires no fluid in the block below and air at the spawn block itself.
        if (!level.getFluidState(pos.below()).isEmpty() || !level.getBlockState(pos).isAir()) return;
        Adventurer adventurer = GeneratedMod.ADVENTURER.get().create(level);
        if (adventurer == null) return;
        adventurer.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // An adventurer that would collide is discarded before it is added to the world.
        if (!level.noCollision(adventurer)) {
            adventurer.discard();
            return;
        }
        adventurer.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        adventurer.setPersistenceRequired();
        level.addFreshEntityWithPassengers(adventurer);
    }

    private enum Kind {
        MANA_CAVE,
        WANDERING_WITCH,
        ADVENTURER
    }

    /**
     * Entries store a dimension key rather than a level, and tick compares that key with whichever
     * level it is called for.
     */
    private record Pending(ResourceKey<Level> dimension, BlockPos pos, Kind kind, boolean largeManaCave) {
    }
}
