// Stand-in for Minecraft's ServerLevelAccessor: a server world as spawning reads it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    /** Adds the entity and its passengers to the world. */
    default void addFreshEntityWithPassengers(net.minecraft.world.entity.Entity entity) {
        getLevel().addFreshEntity(entity);
        entity.getPassengers().forEach(getLevel()::addFreshEntity);
    }

    default net.minecraft.world.Difficulty getDifficulty() {
        return getLevel().getDifficulty();
    }

    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return getLevel().getHeight(type, x, z);
    }

    default net.minecraft.core.RegistryAccess registryAccess() {
        return getLevel().registryAccess();
    }
}
