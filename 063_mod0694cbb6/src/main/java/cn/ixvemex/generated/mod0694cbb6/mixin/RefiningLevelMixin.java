/*
 * Runs the mod's per-world and per-player services at the end of every ServerLevel tick, after
 * that tick's vanilla work. The order is fixed: RefiningService first, then four calls for each
 * qualifying player (GameEvents, then the three sword spirit services), and WorldCleavingService
 * last.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.GameEvents;
import cn.ixvemex.generated.mod0694cbb6.RefiningService;
import cn.ixvemex.generated.mod0694cbb6.SwordSpiritSawService;
import cn.ixvemex.generated.mod0694cbb6.SwordSpiritService;
import cn.ixvemex.generated.mod0694cbb6.SwordSpiritShurikenService;
import cn.ixvemex.generated.mod0694cbb6.WorldCleavingService;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class RefiningLevelMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void brainhole$refineWorld(BooleanSupplier hasTime, CallbackInfo info) {
        var level = (ServerLevel) (Object) this;
        RefiningService.tick(level);
        for (var player : level.m_6907_()) {
            // Players that fail m_6084_ or pass m_5833_ are skipped and get none of the four
            // per-player calls.
            if (player.m_6084_() && !player.m_5833_()) {
                GameEvents.tickAfterEvents(player);
                SwordSpiritService.tick(player);
                SwordSpiritShurikenService.tick(player);
                SwordSpiritSawService.tick(player);
            }
        }
        WorldCleavingService.tick(level);
    }
}
