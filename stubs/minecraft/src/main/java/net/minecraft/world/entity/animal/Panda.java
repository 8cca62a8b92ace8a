// Stand-in for Minecraft's Panda.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly, unlike Minecraft's Panda, which is an Animal.
 */
public class Panda extends Mob {
    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }
}
