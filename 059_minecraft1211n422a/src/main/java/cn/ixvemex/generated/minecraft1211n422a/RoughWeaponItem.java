package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A crude goblin weapon: its blow comes from the attributes it was given; each hit wears it by 1. */
public final class RoughWeaponItem extends Item {
    public RoughWeaponItem(Properties properties) { super(properties); }

    /**
     * Returning true counts the hit, so postHurtEnemy runs after it and charges the wear.
     */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // One point of durability per hit, charged to the attacker's main hand. The stack breaks
        // when it runs out.
        stack.hurtAndBreak(1, attacker, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
    }
}
