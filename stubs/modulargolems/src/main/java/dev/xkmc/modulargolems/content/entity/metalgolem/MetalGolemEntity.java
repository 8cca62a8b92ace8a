// Stand-in for Modular Golems' MetalGolemEntity: the large metal golem (no weapons of its own).
package dev.xkmc.modulargolems.content.entity.metalgolem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class MetalGolemEntity extends PathfinderMob {
    public MetalGolemEntity(EntityType<? extends MetalGolemEntity> type, Level level) {
        super(type, level);
    }
}
