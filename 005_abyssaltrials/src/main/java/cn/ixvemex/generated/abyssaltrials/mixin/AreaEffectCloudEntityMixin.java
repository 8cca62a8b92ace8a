/*
 * Makes tagged breath clouds hurt players. At the start of each server-side tick, a cloud with the
 * abyssal_trials:breath_cloud tag that is no longer waiting acts when GeneratedMod.currentTick()
 * is a multiple of 20. It then deals 3 dragon-breath damage to every living, non-spectator player
 * inside its radius except its owner.
 */
package cn.ixvemex.generated.abyssaltrials.mixin;

import cn.ixvemex.generated.abyssaltrials.GeneratedMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AreaEffectCloud.class)
public abstract class AreaEffectCloudEntityMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void abyssal$damagePlayersInsideBreath(CallbackInfo ci) {
        AreaEffectCloud cloud = (AreaEffectCloud) (Object) this;
        if (cloud.isRemoved() || !cloud.entityTags().contains("abyssal_trials:breath_cloud")) {
            return;
        }
        if (!(cloud.level() instanceof ServerLevel world) || cloud.isWaiting() || GeneratedMod.currentTick() % 20L != 0L) {
            return;
        }

        LivingEntity owner = cloud.getOwner();
        double radius = cloud.getRadius();
        // Squared distances are compared to skip a square root: radius 3 gives 9, so a player 2.5
        // blocks away (6.25) is hit.
        double radiusSq = radius * radius;
        for (ServerPlayer player : world.getPlayers(p -> p.isAlive() && !p.isSpectator())) {
            if (player.distanceToSqr(cloud.position()) <= radiusSq && player != owner) {
                player.hurtServer(world, world.damageSources().dragonBreath(), 3.0F);
            }
        }
    }
}
