/*
 * Vetoes Entity.setRemoved for an OverlordWitherBoss whose blocksRemoval accepts the given reason,
 * and reports the attempt first. Other entities, and reasons the boss does not block, reach the
 * original method.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.OverlordWitherBoss;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 拦截 {@code Entity.setRemoved}：当 {@link OverlordWitherBoss#blocksRemoval} 判定该移除原因
 * 应被阻止时，上报保护信息并取消移除。
 */
@Mixin(Entity.class)
public abstract class OverlordWitherErasureGuardMixin {

    @Inject(method = "setRemoved", at = @At("HEAD"), cancellable = true)
    private void netherarmy$blockOverlordErasure(Entity.RemovalReason reason, CallbackInfo ci) {
        if (!((Object) this instanceof OverlordWitherBoss boss)) return;
        if (!boss.blocksRemoval(reason)) return;
        // The message includes the removal reason. Reporting comes before cancelling, so each
        // blocked call is reported.
        boss.reportProtection("实体抹除（setRemoved " + reason + "）", null);
        ci.cancel();
    }
}
