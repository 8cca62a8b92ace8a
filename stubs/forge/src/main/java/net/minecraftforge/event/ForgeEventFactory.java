// Stand-in for Forge's ForgeEventFactory: the hooks that post Forge's events around vanilla's steps.
package net.minecraftforge.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** The heal as Forge's LivingHealEvent leaves it (none when cancelled). */
    public static float onLivingHeal(net.minecraft.world.entity.LivingEntity entity, float amount) {
        net.minecraftforge.event.entity.living.LivingHealEvent event = new net.minecraftforge.event.entity.living.LivingHealEvent(entity, amount);
        return net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
    }

    /** Whether the mob may spawn where it stands: its own spawn rules and an unobstructed spot. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
    }

    /** Posts FinalizeSpawn; a cancelled spawn marks the mob and is not finished, else the mob's finalizeSpawn runs. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData spawnData, CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.getX(), mob.getY(), mob.getZ(), spawnType);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) {
            mob.setSpawnCancelled(true);
            return null;
        }
        // Gets the arguments as passed in, unlike Forge, which passes on the event's values as
        // listeners left them.
        return mob.finalizeSpawn(level, difficulty, spawnType, spawnData, spawnTag);
    }

    /** Whether the entity may change blocks: the event's ALLOW or DENY, else the mobGriefing game rule. */
    public static boolean getMobGriefingEvent(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity) {
        net.minecraftforge.event.entity.EntityMobGriefingEvent event = new net.minecraftforge.event.entity.EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        net.minecraftforge.eventbus.api.Event.Result result = event.getResult();
        return result == net.minecraftforge.eventbus.api.Event.Result.DEFAULT
                ? level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING)
                : result == net.minecraftforge.eventbus.api.Event.Result.ALLOW;
    }

    /** Whether the living entity may break the block: LivingDestroyBlockEvent not cancelled. */
    public static boolean onEntityDestroyBlock(net.minecraft.world.entity.LivingEntity entity, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDestroyBlockEvent(entity, pos, state));
    }
}
