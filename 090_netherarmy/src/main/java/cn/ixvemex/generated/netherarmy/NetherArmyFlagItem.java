package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The nether army flag: each melee hit with it sets off the Wither aura around the target. */
public final class NetherArmyFlagItem extends Item {
    public NetherArmyFlagItem(Properties properties) {
        super(properties);
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Called only after a melee hit has landed. The handler takes the attacker first, then the
        // target.
        NetherArmyFlagWitherAoeHandler.onItemMeleeHit(attacker, target);
    }
}
