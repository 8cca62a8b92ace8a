// Stand-in for Modular Golems' DogGolemEntity: the four-legged golem.
package dev.xkmc.modulargolems.content.entity.dog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class DogGolemEntity extends PathfinderMob {
    public DogGolemEntity(EntityType<? extends DogGolemEntity> type, Level level) {
        super(type, level);
    }
}
