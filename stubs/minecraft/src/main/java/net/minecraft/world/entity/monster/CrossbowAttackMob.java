// Stand-in for Minecraft's CrossbowAttackMob: a mob that charges and fires a crossbow.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);

    void onCrossbowAttackPerformed();

    LivingEntity getTarget();
    // part 090 (nether army)
    /** Fires the crossbow it holds at its target (the bolt's flight is the engine's): the charge is used up. */
    default void performCrossbowAttack(LivingEntity user, float velocity) {
        net.minecraft.world.item.ItemStack crossbow = user.getMainHandItem();
        if (crossbow.getItem() instanceof net.minecraft.world.item.CrossbowItem) {
            crossbow.set(net.minecraft.core.component.DataComponents.CHARGED_PROJECTILES, net.minecraft.world.item.component.ChargedProjectiles.EMPTY);
        }
        onCrossbowAttackPerformed();
    }
}
