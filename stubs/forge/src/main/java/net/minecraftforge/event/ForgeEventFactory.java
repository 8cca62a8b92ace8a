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
        return mob.finalizeSpawn(level, difficulty, spawnType, spawnData, spawnTag);
    }
}
