// Stand-in for Minecraft's Pillager: a crossbow raider, 24 health.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Pillager extends Raider {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(24.0);
        setHealth(getMaxHealth());
    }
}
