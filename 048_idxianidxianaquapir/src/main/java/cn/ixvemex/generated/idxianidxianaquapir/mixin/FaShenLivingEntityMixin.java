/*
 * Keeps the Fa Shen modifiers on a living entity in step with the effect's lifecycle. After Fa
 * Shen is added or updated, FaShenEffect.applyModifiers runs; after it is removed, clearModifiers
 * runs; each hook then calls m_6210_ on the entity. Every hook returns early for any other effect.
 * The removal hook also tells a replaced instance apart from a real removal by looking Fa Shen up
 * in the entity's effect map.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class FaShenLivingEntityMixin {
    /**
     * Each target lists both method names with remap off, so the injection matches whichever name
     * is present at runtime; TAIL runs after the existing handling has finished.
     */
    @Inject(method = {"onEffectAdded(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)V", "m_142540_(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)V"}, at = @At("TAIL"), remap = false)
    private void immortalArts$refreshAfterFaShenAdded(final MobEffectInstance added, final Entity source, final CallbackInfo ci) {
        if (added.m_19544_() != XianEffects.FA_SHEN.get()) {
            return;
        }
        final LivingEntity living = (LivingEntity)(Object)this;
        FaShenEffect.applyModifiers(living);
        living.m_6210_();
    }

    @Inject(method = {"onEffectUpdated(Lnet/minecraft/world/effect/MobEffectInstance;ZLnet/minecraft/world/entity/Entity;)V", "m_141973_(Lnet/minecraft/world/effect/MobEffectInstance;ZLnet/minecraft/world/entity/Entity;)V"}, at = @At("TAIL"), remap = false)
    private void immortalArts$refreshAfterFaShenUpdated(final MobEffectInstance updated, final boolean reapply, final Entity source, final CallbackInfo ci) {
        if (updated.m_19544_() != XianEffects.FA_SHEN.get()) {
            return;
        }
        final LivingEntity living = (LivingEntity)(Object)this;
        FaShenEffect.applyModifiers(living);
        living.m_6210_();
    }

    @Inject(method = {"removeEffectNoUpdate(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;", "m_6234_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"}, at = @At("RETURN"), remap = false)
    private void immortalArts$refreshAfterFaShenRemovedNoUpdate(final MobEffect effect, final CallbackInfoReturnable<MobEffectInstance> cir) {
        // The returned instance may be null, and the null check comes first so the Fa Shen
        // comparison never runs on a missing instance.
        final MobEffectInstance removed = cir.getReturnValue();
        if (removed == null || removed.m_19544_() != XianEffects.FA_SHEN.get()) {
            return;
        }
        final LivingEntity living = (LivingEntity)(Object)this;
        FaShenEffect.clearModifiers(living);
        living.m_6210_();
    }

    @Inject(method = {"onEffectRemoved(Lnet/minecraft/world/effect/MobEffectInstance;)V", "m_7285_(Lnet/minecraft/world/effect/MobEffectInstance;)V"}, at = @At("TAIL"), remap = false)
    private void immortalArts$refreshAfterFaShenRemoved(final MobEffectInstance removed, final CallbackInfo ci) {
        if (removed.m_19544_() != XianEffects.FA_SHEN.get()) {
            return;
        }
        final LivingEntity living = (LivingEntity)(Object)this;
        final Map<MobEffect, MobEffectInstance> effects = living.m_21221_();
        // A null map gives a null lookup, which is handled the same as Fa Shen being absent from
        // the map.
        final MobEffectInstance inMap = effects == null ? null : effects.get(XianEffects.FA_SHEN.get());
        // A different instance still in the map means the effect was replaced, not removed
        if (inMap != null && inMap != removed) {
            FaShenEffect.applyModifiers(living);
            living.m_6210_();
            return;
        }
        // Reached when no Fa Shen entry remains or the entry is the removed instance itself.
        // Modifiers are cleared in both cases, but only an empty slot calls m_6210_ right away,
        // while a lingering same instance passes the refresh to requestResyncAfterRemoval.
        FaShenEffect.clearModifiers(living);
        if (inMap == null) {
            living.m_6210_();
        } else {
            FaShenEffect.requestResyncAfterRemoval(living);
        }
    }
}
