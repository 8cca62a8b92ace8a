/*
 * Injects into LivingEntity to support the demon wings item: dash movement, and gliding with wings
 * worn in a curio slot. Both injections run at the head of their target method and cancel it when
 * they take over, so the vanilla logic is skipped for that tick. Dash state lives in
 * DemonWingsEvents, which reports whether an entity is dashing, supplies its velocity and is told
 * after each dash step.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.mixin;

import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsEvents;
import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsWear;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDemonWingsMixin {
    /**
     * Shadow of LivingEntity's f_20937_ counter, passed unchanged to elytraFlightTick.
     */
    @Shadow
    protected int f_20937_;

    // While dashing, replaces normal travel with a move along the dash velocity
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void bossboss1pngbossbos$moveDashExactly(Vec3 input, CallbackInfo callback) {
        // Cast through Object because the mixin class is not itself a LivingEntity at compile
        // time.
        LivingEntity entity = (LivingEntity) (Object) this;
        if (!DemonWingsEvents.isDashing(entity)) {
            return;
        }
        Vec3 velocity = DemonWingsEvents.dashVelocity(entity);
        // Velocity is stored before the move so the entity's motion matches the step taken this
        // tick; f_19812_ is then set and finishDashStep runs, in that order, before vanilla travel
        // is canceled.
        entity.m_20256_(velocity);
        entity.m_6478_(MoverType.SELF, velocity);
        entity.m_183634_();
        entity.f_19812_ = true;
        DemonWingsEvents.finishDashStep(entity);
        callback.cancel();
    }

    // Lets wings worn in a curio slot keep a player gliding, like an elytra in the chest slot
    @Inject(method = "updateFallFlying", at = @At("HEAD"), cancellable = true)
    private void bossboss1pngbossbos$keepCurioWingsFlying(CallbackInfo callback) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // Only players already in the m_21255_ state with wings in a curio slot are handled;
        // everything else falls through to vanilla updateFallFlying.
        if (!(entity instanceof Player player) || !entity.m_21255_() || !DemonWingsWear.isCurioWorn(entity)) {
            return;
        }
        // Flight continues only if all four checks pass, including m_20186_() below 150.0. The
        // wings' canElytraFly and elytraFlightTick are asked only after these checks, so a failed
        // check skips the item's tick hook.
        boolean canContinue = !entity.m_20096_()
                && !entity.m_20159_()
                && !entity.m_21023_(MobEffects.f_19620_)
                && entity.m_20186_() < 150.0;
        ItemStack wings = DemonWingsWear.curioStack(entity);
        if (canContinue) {
            canContinue = wings.canElytraFly(entity) && wings.elytraFlightTick(entity, f_20937_);
        }
        // The m_36320_ or m_36321_ call is made only where f_46443_ is false, but the vanilla
        // method is canceled either way.
        if (!entity.m_9236_().f_46443_) {
            if (canContinue) {
                player.m_36320_();
            } else {
                player.m_36321_();
            }
        }
        callback.cancel();
    }
}
