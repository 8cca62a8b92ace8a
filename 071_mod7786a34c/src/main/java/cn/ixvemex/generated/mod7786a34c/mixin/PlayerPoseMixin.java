package cn.ixvemex.generated.mod7786a34c.mixin;

import cn.ixvemex.generated.mod7786a34c.GhostrunnerState;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * IxveMex / Ghostrunner — override entity pose for prone / sliding / dive.
 * Runs whenever Player.updatePlayerPose is invoked.
 *
 * Pose override strategy:
 * - slide      → Pose.SITTING
 * - dive/prone → Pose.SWIMMING
 *
 * After we set a pose we must refreshDimensions() to apply the new hitbox.
 */
@Mixin(Player.class)
public abstract class PlayerPoseMixin {

    /**
     * Runs at TAIL so this override replaces whatever pose vanilla chose for the current tick.
     */
    @Inject(method = "updatePlayerPose", at = @At("TAIL"))
    private void ghostrunner$overridePose(CallbackInfo ci) {
        Player self = (Player) (Object) this;
        // Players with no Ghostrunner state keep the vanilla pose untouched.
        if (!GhostrunnerState.has(self)) return;
        GhostrunnerState.State st = GhostrunnerState.get(self);
        // Slide is checked first, so a slide wins over prone or dive when several flags are set
        // together.
        if (st.slide) {
            self.setPose(Pose.SITTING);
            // Without this call the hitbox keeps the size of the previous pose.
            self.refreshDimensions();
        } else if (st.prone || st.dive) {
            self.setPose(Pose.SWIMMING);
            self.refreshDimensions();
        }
    }
}
