// Stand-in for Minecraft's Vindicator: an axe raider, 24 health.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Vindicator extends Raider {
    public Vindicator(EntityType<? extends Vindicator> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(24.0);
        setHealth(getMaxHealth());
    }
}
