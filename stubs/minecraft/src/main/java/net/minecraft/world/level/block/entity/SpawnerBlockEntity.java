// Stand-in for Minecraft's SpawnerBlockEntity: a mob spawner and the entity type it spawns (spawning is the engine's).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityId;

    public SpawnerBlockEntity(BlockPos pos) {
        super(pos);
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        entityId = type;
        setChanged();
    }

    public EntityType<?> getEntityId() {
        return entityId;
    }
}
