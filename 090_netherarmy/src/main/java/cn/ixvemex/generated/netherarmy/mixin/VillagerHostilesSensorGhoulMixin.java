/*
 * Makes the villager hostile sensor treat any WitherZombie within 8 blocks as hostile. It answers
 * before vanilla's own hostile lookup; all other targets fall through unchanged.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.WitherZombie;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.sensing.VillagerHostilesSensor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 村民的敌对感知把 {@link WitherZombie} 视为敌对生物，距离 8 格以内生效。
 */
@Mixin(VillagerHostilesSensor.class)
public abstract class VillagerHostilesSensorGhoulMixin {

    /** 8 格距离的平方 */
    private static final double GHOUL_HOSTILE_DISTANCE_SQR = 64.0;

    @Inject(method = "isMatchingEntity", at = @At("HEAD"), cancellable = true)
    private void netherarmy$ghoulCountsAsHostile(LivingEntity villager, LivingEntity target,
                                                 CallbackInfoReturnable<Boolean> cir) {
        if (target instanceof WitherZombie) {
            // Squared distance avoids a square root: at 7 blocks (49) the zombie counts, at 9
            // blocks (81) it does not. A distant WitherZombie returns false rather than deferring
            // to vanilla.
            cir.setReturnValue(villager.distanceToSqr(target) <= GHOUL_HOSTILE_DISTANCE_SQR);
        }
    }
}
