// Stand-in for Minecraft's CrossbowAttackMob: a mob that charges and fires a crossbow.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);

    void onCrossbowAttackPerformed();

    LivingEntity getTarget();
}
