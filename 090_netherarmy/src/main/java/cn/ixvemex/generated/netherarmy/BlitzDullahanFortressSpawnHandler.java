/*
 * Listens to FinalizeSpawnEvent and may add a blitz body next to an ordinary mob spawn inside a
 * Nether fortress; the original spawn is left alone. A chain of filters (not a dullahan part,
 * spawn type, dimension, fortress bounds, random roll) runs before any entity is created. Vanilla
 * placement and spawn rules, then collision and liquid checks, decide whether the new body is
 * actually added.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * 下界要塞内的自然/区块生成/结构刷怪以 0.01% 概率额外生成一只闪电无头骑士本体，
 * 原刷怪照常进行。
 */
public final class BlitzDullahanFortressSpawnHandler {

    /** 0.01%。 */
    private static final float SPAWN_CHANCE = 1.0e-4f;

    /**
     * A holder for the static listener only; it is never instantiated.
     */
    private BlitzDullahanFortressSpawnHandler() {}

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob entity = event.getEntity();
        MobSpawnType spawnType = event.getSpawnType();
        // 无头骑士自身的刷怪不触发
        if (entity instanceof DullahanBody || entity instanceof DullahanHead || entity instanceof DullahanHorse) return;
        // Spawners, eggs, commands and other spawn types are excluded.
        if (spawnType != MobSpawnType.NATURAL
                && spawnType != MobSpawnType.CHUNK_GENERATION
                && spawnType != MobSpawnType.STRUCTURE) {
            return;
        }
        ServerLevelAccessor accessor = event.getLevel();
        if (accessor.getLevel().dimension() != Level.NETHER) return;
        BlockPos spawnPos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        if (!FortressSpawnBlacklistHandler.insideFortress(accessor, spawnPos)) return;
        // One in 10,000 per qualifying spawn, rolled with the original mob's random source.
        if (entity.getRandom().nextFloat() >= SPAWN_CHANCE) return;

        ServerLevel level = accessor.getLevel();
        BlitzDullahanBody blitz = GeneratedMod.BLITZ_DULLAHAN_BODY.get().create(level);
        if (blitz == null) return;
        // The blitz type must pass its own placement and spawn rules at the same block; otherwise
        // nothing spawns.
        if (!SpawnPlacements.isSpawnPositionOk(blitz.getType(), accessor, spawnPos)
                || !SpawnPlacements.checkSpawnRules(blitz.getType(), accessor, spawnType, spawnPos, entity.getRandom())) {
            return;
        }
        blitz.moveTo(event.getX(), event.getY(), event.getZ(), entity.getYRot(), 0.0f);
        DifficultyInstance difficulty = event.getDifficulty();
        // Called directly with null group data; the body's override then repins its stats and
        // gear.
        blitz.finalizeSpawn(accessor, difficulty, spawnType, null);
        // The final check uses the body's box at its actual position; if it fails, the created
        // entity is simply never added to the level.
        if (accessor.isUnobstructed(blitz) && accessor.noCollision(blitz)
                && !accessor.containsAnyLiquid(blitz.getBoundingBox())) {
            accessor.addFreshEntity(blitz);
        }
    }
}
