/*
 * Gives sliding players carried momentum. The head hook stores the velocity from before travel,
 * and while PhaseSlideService reports the player active, the tail hook rebuilds horizontal
 * velocity from that stored value. The two hooks must pair on the same call, because the tail
 * reads what the head wrote.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbilityConfig;
import cn.ixvemex.generated.mod0694cbb6.PhaseSlideService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerTravelMixin {
    @Unique private Vec3 slashbladeBrainhole$beforeTravel = Vec3.f_82478_;

    @Inject(method = "travel", at = @At("HEAD"))
    private void slashbladeBrainhole$captureMomentum(Vec3 input, CallbackInfo info) {
        var player = (Player) (Object) this;
        slashbladeBrainhole$beforeTravel = player.m_20184_();
    }

    @Inject(method = "travel", at = @At("TAIL"))
    private void slashbladeBrainhole$preserveMomentum(Vec3 input, CallbackInfo info) {
        var player = (Player) (Object) this;
        if (!PhaseSlideService.isActive(player)) return;
        var current = player.m_20184_();
        var configured = AbilityConfig.slideInertia();
        // The configured inertia is moved 90% of the way toward 1. For example, 0.5 gives 1 - 0.5
        // * 0.1 = 0.95, so the stored speed loses 5% each tick.
        var inertia = 1.0D - (1.0D - configured) * .10D;
        var hasInput = Math.abs(input.f_82479_) + Math.abs(input.f_82481_) > 1.0E-4D;
        var x = slashbladeBrainhole$beforeTravel.f_82479_ * inertia;
        var z = slashbladeBrainhole$beforeTravel.f_82481_ * inertia;
        if (hasInput) {
            // With input, whatever travel produced beyond 0.546 times the old velocity is added,
            // so steering still acts.
            x += current.f_82479_ - slashbladeBrainhole$beforeTravel.f_82479_ * .546D;
            z += current.f_82481_ - slashbladeBrainhole$beforeTravel.f_82481_ * .546D;
        }
        var horizontal = Math.sqrt(x * x + z * z);
        var cap = .42D;
        // Clamps horizontal speed to 0.42 and keeps the direction. For example, (0.6, 0.8) has
        // length 1 and becomes (0.252, 0.336); the vertical part is kept from current.
        if (horizontal > cap) {
            x = x / horizontal * cap;
            z = z / horizontal * cap;
        }
        player.m_20334_(x, current.f_82480_, z);
        player.f_19812_ = true;
    }
}
