/*
 * Lets WitherFactionSupremeHostility decide Entity.isAlliedTo when the entity asking is a living
 * entity that WitherFactionRoster counts as a member. A non-null verdict replaces the original
 * answer. A null verdict, a caller that is not living, or a caller that is not a member leaves the
 * original method to run.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.WitherFactionRoster;
import cn.ixvemex.generated.netherarmy.WitherFactionSupremeHostility;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 凋灵军团成员调用 isAlliedTo 时，由 WitherFactionSupremeHostility 裁决；
 * 裁决结果非 null 时直接返回，否则沿用原版逻辑。
 */
@Mixin(Entity.class)
public abstract class LegionSupremeAllianceMixin {
    @Inject(method = "isAlliedTo(Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void netherarmy$legionDecidesAlliance(Entity other, CallbackInfoReturnable<Boolean> callback) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof LivingEntity subject)) {
            return;
        }
        if (!WitherFactionRoster.isMember(subject)) {
            return;
        }
        // A non-living other is passed as null, so resolveAlliance must accept a null second
        // argument.
        LivingEntity otherLiving = other instanceof LivingEntity living ? living : null;
        Boolean verdict = WitherFactionSupremeHostility.resolveAlliance(subject, otherLiving);
        // Null means the resolver has no opinion, and the hook returns without cancelling.
        if (verdict != null) {
            callback.setReturnValue(verdict);
        }
    }
}
