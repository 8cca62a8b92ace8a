/*
 * Replaces fang damage for evokers tagged abyssal_trials:buffed. Their base hit is always
 * cancelled. On the server, a living target that is neither the owner nor its ally then takes 25
 * mob-attack damage. A player whose armour sums to Protection 16 or more instead takes a hit whose
 * loss of health plus absorption is held to 1. Post-attack enchantment effects run only when the
 * hurt call succeeds.
 */
package cn.ixvemex.generated.abyssaltrials.mixin;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EvokerFangs.class)
public abstract class EvokerFangsEntityMixin {
    @Unique private static final int ABYSSAL$PROTECTION_SUM_FOR_CAP = 16;

    @Inject(method = "dealDamageTo", at = @At("HEAD"), cancellable = true)
    private void abyssal$strongerSpikes(LivingEntity target, CallbackInfo ci) {
        EvokerFangs fang = (EvokerFangs) (Object) this;
        LivingEntity owner = fang.getOwner();
        if (!(owner instanceof Evoker) || !owner.entityTags().contains("abyssal_trials:buffed")) {
            return;
        }
        // Cancelled before the target checks, so a skipped target gets no base damage either.
        ci.cancel();
        if (!(fang.level() instanceof ServerLevel world)
                || !target.isAlive()
                || target == owner
                || owner.isAlliedTo(target)) {
            return;
        }
        DamageSource source = world.damageSources().mobAttack(owner);
        // 伤害上限：玩家护甲保护附魔等级合计≥16 时，这次尖牙最多只扣 1 点血量。
        boolean cappedGear = target instanceof Player && abyssal$totalProtection(target) >= ABYSSAL$PROTECTION_SUM_FOR_CAP;
        // Health plus absorption before the hit, used to measure the real loss.
        float poolBefore = target.getHealth() + target.getAbsorptionAmount();
        if (target.hurtServer(world, source, cappedGear ? 1.0F : 25.0F)) {
            // Skipped when the target died, so a lethal hit is not undone.
            if (cappedGear && target.isAlive()) {
                float poolAfter = target.getHealth() + target.getAbsorptionAmount();
                float dealt = poolBefore - poolAfter; // 实际扣掉的血量与吸收值
                // 20 health plus 4 absorption (24) falling to 21 means 3 was lost, so 2 is added
                // back to health, even when absorption took part of the loss.
                if (dealt > 1.0F) {
                    // 补回超出 1 点的部分
                    target.setHealth(target.getHealth() + (dealt - 1.0F));
                }
            }
            EnchantmentHelper.doPostAttackEffects(world, target, source);
        }
    }

    /** 四个护甲槽上保护附魔等级的合计。 */
    @Unique
    private static int abyssal$totalProtection(LivingEntity entity) {
        // Only the Protection enchantment counts, not the other protection kinds; four Protection
        // IV pieces give 16 and reach the cap, and an empty slot adds nothing through the EMPTY
        // default.
        int total = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack stack = entity.getItemBySlot(slot);
            ItemEnchantments enchants = stack.getOrDefault(
                    DataComponents.ENCHANTMENTS,
                    ItemEnchantments.EMPTY
            );
            if (enchants.isEmpty()) {
                continue;
            }
            for (Holder<Enchantment> ench : enchants.keySet()) {
                if (ench.is(Enchantments.PROTECTION)) {
                    total += enchants.getLevel(ench);
                }
            }
        }
        return total;
    }
}
