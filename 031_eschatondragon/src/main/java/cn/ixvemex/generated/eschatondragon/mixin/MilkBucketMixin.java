/*
 * Two injections on `finishUsingItem` share a per-thread slot. The HEAD hook saves the remaining
 * `HEALING_BLOCK` ticks and removes the effect before the vanilla body runs. The RETURN hook reads
 * and clears the slot, then re-adds the effect for the saved duration.
 */
package cn.ixvemex.generated.eschatondragon.mixin;

import cn.ixvemex.generated.eschatondragon.GeneratedMod;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 喝牛奶会清除所有效果；HEALING_BLOCK 不应被牛奶解除。
 * 喝完前暂存 HEALING_BLOCK 的剩余 tick 并移除该效果，喝完后按剩余时长补回。
 */
@Mixin(MilkBucketItem.class)
public abstract class MilkBucketMixin {

    /**
     * Holds the stashed tick count, or nothing. Being per thread, calls on different threads
     * cannot read each other's value.
     */
    private static final ThreadLocal<Integer> ESCHATON$STASH = new ThreadLocal<>();

    @Inject(method = "finishUsingItem", at = @At("HEAD"), require = 0)
    private void eschaton$stashHealingBlock(ItemStack stack, Level level, LivingEntity entity,
                                            CallbackInfoReturnable<ItemStack> cir) {
        if (entity == null) return;
        MobEffectInstance eff = entity.getEffect(GeneratedMod.HEALING_BLOCK);
        if (eff == null) {
            // Clears any leftover value so the RETURN hook cannot restore a duration from an
            // earlier call.
            ESCHATON$STASH.remove();
            return;
        }
        // The duration is captured before the vanilla body runs.
        ESCHATON$STASH.set(eff.getDuration());
        entity.removeEffect(GeneratedMod.HEALING_BLOCK);
    }

    @Inject(method = "finishUsingItem", at = @At("RETURN"), require = 0)
    private void eschaton$restoreHealingBlock(ItemStack stack, Level level, LivingEntity entity,
                                              CallbackInfoReturnable<ItemStack> cir) {
        Integer remaining = ESCHATON$STASH.get();
        // Cleared before the null checks so the slot never keeps a value past this call.
        ESCHATON$STASH.remove();
        if (remaining == null || entity == null) return;
        // Re-added at amplifier 0, not ambient, visible, with its icon shown. A stash of 600 ticks
        // comes back as 600 ticks.
        entity.addEffect(new MobEffectInstance(GeneratedMod.HEALING_BLOCK, remaining, 0, false, true, true));
    }
}
