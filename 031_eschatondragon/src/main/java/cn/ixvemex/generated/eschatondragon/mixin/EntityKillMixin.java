/*
 * On the server, `kill` on a player with `DivineDescent` active is cancelled at its head. The
 * player instead loses 10% of max health, never dropping below 1.
 */
package cn.ixvemex.generated.eschatondragon.mixin;

import cn.ixvemex.generated.eschatondragon.DivineDescent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 服务端上，{@link DivineDescent} 生效中的玩家被 {@code kill} 时不会直接死亡：
 * 改为扣除最大生命值的 10%，且至少保留 1 点生命。
 */
@Mixin(Entity.class)
public abstract class EntityKillMixin {

    @Inject(method = "kill", at = @At("HEAD"), cancellable = true, require = 0)
    private void eschaton$limitKill(CallbackInfo ci) {
        // Non-players and the client side fall through to vanilla `kill`.
        if (!((Object) this instanceof Player player) || player.level().isClientSide()) return;
        if (!DivineDescent.isActive(player)) return;
        float hp = player.getHealth() - (player.getMaxHealth() * 0.10f);
        player.setHealth(Math.max(1.0f, hp));
        ci.cancel();
    }
}
