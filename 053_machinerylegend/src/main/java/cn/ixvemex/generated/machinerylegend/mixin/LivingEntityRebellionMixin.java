/*
 * Rewrites the effect instance passed to addEffect before vanilla sees it. Rebellion applied to a
 * wither or an ender dragon is replaced by a copy with a tenth of the duration, keeping the
 * amplifier and the ambient, visible and icon flags. Other effects, null instances and other
 * entities pass through unchanged.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityRebellionMixin {
    // rebellion on the wither and the ender dragon lasts only a tenth of its normal duration
    @ModifyVariable(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), argsOnly = true)
    private MobEffectInstance machineryLegend$shortenBossRebellion(MobEffectInstance instance) {
        if (instance == null || !instance.is(GeneratedMod.REBELLION)) {
            return instance;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof WitherBoss) && !(self instanceof EnderDragon)) {
            return instance;
        }
        int duration = instance.getDuration();
        // Durations of one tick or less, and the infinite marker, are returned as they are.
        if (duration <= 1 || duration == MobEffectInstance.INFINITE_DURATION) {
            return instance;
        }
        // Example: 200 ticks becomes 20. Integer division turns 5 into 0, which Math.max raises to
        // 1.
        return new MobEffectInstance(
                instance.getEffect(),
                Math.max(1, duration / 10),
                instance.getAmplifier(),
                instance.isAmbient(),
                instance.isVisible(),
                instance.showIcon()
        );
    }
}
