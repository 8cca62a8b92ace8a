// Stand-in for NeoForge's EventHooks: the hooks vanilla code calls into, as mods call them for the same step.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether the entity may change blocks there: the mobGriefing game rule. */
    public static boolean canEntityGrief(Level level, Entity entity) {
        // Only the game rule here; NeoForge also posts EntityMobGriefingEvent so listeners can
        // override it.
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    /** Whether the living entity may break the block: false when a listener cancels. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state)).isCanceled();
    }

    /** Sets a newly spawned mob up, as its spawn does. */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        return mob.finalizeSpawn(level, difficulty, type, data);
    }
}
