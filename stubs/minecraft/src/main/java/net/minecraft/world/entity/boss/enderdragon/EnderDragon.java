// Stand-in for Minecraft's EnderDragon: the boss of the End, with its 200 health (flying and its
// fight are the engine's).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EnderDragon extends LivingEntity {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    @Override
    public float getMaxHealth() {
        return 200.0F;
    }
}
