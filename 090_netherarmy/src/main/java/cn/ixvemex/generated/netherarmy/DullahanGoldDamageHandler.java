/*
 * Rewrites incoming damage on the server according to the gold rules. A hit on a regular dullahan
 * part by a gold weapon or tool is multiplied by 3 and has its armor reduction forced to zero.
 * Otherwise, when the attacker follows the gold rules, the damage is scaled down by the victim's
 * gold armor.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 黄金命中结算。
 *
 * <p>金武器命中无头骑士时伤害乘 3 且不再计算护甲；无头骑士攻击穿金护甲的目标时，
 * 每件金护甲让伤害降低 0.2 倍。
 */
public final class DullahanGoldDamageHandler {
    private DullahanGoldDamageHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Canceled events, client-side events and zero or negative amounts are left untouched.
        if (event.isCanceled() || event.getEntity().level().isClientSide() || event.getAmount() <= 0.0F) {
            return;
        }
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        // This branch returns, so a gold-weapon hit between two dullahan parts gets only the ×3
        // and never the armor penalty.
        if (DullahanGoldRules.followsGoldRules(victim) && DullahanGoldRules.isGoldWeaponOrTool(weaponOf(source))) {
            // 金武器破其护甲。
            event.setAmount(DamageGuard.scale(event.getAmount(), DullahanGoldRules.GOLD_WEAPON_DAMAGE_MULTIPLIER));
            // The modifier returns 0 for any incoming reduction, so armor removes nothing.
            event.getContainer().addModifier(DamageContainer.Reduction.ARMOR, (c, acc) -> 0.0F);
            return;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity mob && DullahanGoldRules.followsGoldRules(mob)) {
            float multiplied = DullahanGoldRules.attackMultiplierAgainst(victim);
            // A multiplier of 1.0 (no gold armor) leaves the amount alone; with two pieces, 10
            // damage is scaled by 0.6.
            if (multiplied < 1.0F) {
                event.setAmount(DamageGuard.scale(event.getAmount(), multiplied));
            }
        }
    }

    /** 优先取伤害源记录的武器，没有时退回攻击者主手物品。 */
    private static ItemStack weaponOf(DamageSource source) {
        ItemStack fromSource = source.getWeaponItem();
        if (fromSource != null && !fromSource.isEmpty()) {
            return fromSource;
        }
        // With no recorded weapon and no living source, EMPTY is returned, which
        // isGoldWeaponOrTool rejects.
        return source.getEntity() instanceof LivingEntity living ? living.getMainHandItem() : ItemStack.EMPTY;
    }

}
