/*
 * Cancels WitherBoss's startSeenByPlayer and stopSeenByPlayer for OverlordWitherBoss instances, so
 * those method bodies never run for them. Other withers keep vanilla behaviour.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.OverlordWitherBoss;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overlord Wither 不使用原版 WitherBoss 的 boss bar：跳过原版在玩家开始/停止看到时的增删。
 */
@Mixin(WitherBoss.class)
public abstract class OverlordWitherBossBarMixin {

    @Inject(method = "startSeenByPlayer",
            at = @At("HEAD"), cancellable = true)
    private void netherarmy$skipVanillaBar(ServerPlayer player, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not itself typed as
        // WitherBoss.
        if ((Object) this instanceof OverlordWitherBoss) ci.cancel();
    }

    @Inject(method = "stopSeenByPlayer",
            at = @At("HEAD"), cancellable = true)
    private void netherarmy$skipVanillaBarRemove(ServerPlayer player, CallbackInfo ci) {
        // Uses the same check as the start hook, so adding and removing stay matched for each
        // wither.
        if ((Object) this instanceof OverlordWitherBoss) ci.cancel();
    }
}
