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
        // Only direct passengers are added here; vanilla also adds the passengers' own passengers.
        entity.getPassengers().forEach(getLevel()::addFreshEntity);
    }

    default net.minecraft.world.Difficulty getDifficulty() {
        return getLevel().getDifficulty();
    }

    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return getLevel().getHeight(type, x, z);
    }
    // part 090 (nether army)
    /** The registries (the level's). */
    default net.minecraft.core.RegistryAccess registryAccess() {
        // Gives one shared instance whatever the level, where vanilla answers with the level's own
        // registries.
        return net.minecraft.core.RegistryAccess.INSTANCE;
    }

    /** Whether no other solid entity stands in the entity's box (the level's entities). */
    default boolean isUnobstructed(net.minecraft.world.entity.Entity entity) {
        return getLevel().isUnobstructed(entity);
    }

    /** Whether the entity's box holds no block (the level's blocks). */
    default boolean noCollision(net.minecraft.world.entity.Entity entity) {
        return getLevel().noCollision(entity);
    }

    /** Whether any block in the box holds a fluid (the level's blocks). */
    default boolean containsAnyLiquid(net.minecraft.world.phys.AABB box) {
        return getLevel().containsAnyLiquid(box);
    }

    /** Adds the entity to the world. */
    default boolean addFreshEntity(net.minecraft.world.entity.Entity entity) {
        return getLevel().addFreshEntity(entity);
    }
}
