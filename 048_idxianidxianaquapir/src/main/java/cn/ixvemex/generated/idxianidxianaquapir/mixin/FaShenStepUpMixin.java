/*
 * Lets players under Fa Shen climb taller ledges than normal movement allows. At the head of
 * Entity.move it records the start position and requested movement for self or player moves of
 * affected living entities. At the tail, if an eligible player covered noticeably less horizontal
 * distance than requested, it retries the move raised in quarter-block steps up to
 * FaShenEffect.stepHeight and places the player at the first clear spot. The two unique fields
 * carry this data from head to tail and are reset on every move.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class FaShenStepUpMixin {
    /**
     * Per-entity start position and requested delta of the current move; null in either one makes
     * the tail hook do nothing.
     */
    @Unique
    private Vec3 immortalArts$moveFrom;
    @Unique
    private Vec3 immortalArts$moveDelta;

    @Inject(method = {"move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V", "m_6478_(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"}, at = @At("HEAD"))
    private void immortalArts$rememberMove(final MoverType type, final Vec3 movement, final CallbackInfo ci) {
        final Entity self = (Entity)(Object)this;
        if ((type != MoverType.SELF && type != MoverType.PLAYER) || !(self instanceof LivingEntity living) || !FaShenEffect.active(living)) {
            this.immortalArts$moveFrom = null;
            this.immortalArts$moveDelta = null;
            return;
        }
        this.immortalArts$moveFrom = self.m_20182_();
        this.immortalArts$moveDelta = movement;
    }

    @Inject(method = {"move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V", "m_6478_(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"}, at = @At("TAIL"))
    private void immortalArts$assistStepUp(final MoverType type, final Vec3 movement, final CallbackInfo ci) {
        final Vec3 from = this.immortalArts$moveFrom;
        final Vec3 wanted = this.immortalArts$moveDelta;
        // Cleared before any check, so an early return cannot leave stale data for the next move.
        this.immortalArts$moveFrom = null;
        this.immortalArts$moveDelta = null;
        if (from == null || wanted == null) {
            return;
        }
        final Entity self = (Entity)(Object)this;
        if (!(self instanceof Player player) || !FaShenEffect.active(player) || player.m_5833_() || player.m_20159_() || !player.m_6084_() || player.m_150110_().f_35935_ || player.m_6147_() || player.m_20069_() || !player.m_20096_()) {
            return;
        }
        final double wantX = wanted.f_82479_;
        final double wantZ = wanted.f_82481_;
        // Only horizontal distance counts: a request of (0.3, y, 0.4) gives 0.5 whatever y is.
        final double wantDistance = Math.sqrt((wantX * wantX) + (wantZ * wantZ));
        if (wantDistance < 1.0E-4) {
            return;
        }
        final Vec3 now = self.m_20182_();
        final double movedX = now.f_82479_ - from.f_82479_;
        final double movedZ = now.f_82481_ - from.f_82481_;
        final double movedDistance = Math.sqrt((movedX * movedX) + (movedZ * movedZ));
        // The move counts as blocked only when it fell short by more than 0.005: asking for 0.5
        // and moving 0.2 continues, while moving 0.498 returns.
        if (movedDistance > wantDistance - 5.0E-3) {
            return;
        }
        final float limit = FaShenEffect.stepHeight(FaShenEffect.level(player));
        // The current box shifted back by now minus from, which places it at the start position.
        final AABB startBox = self.m_20191_().m_82383_(from.m_82546_(now));
        // Try lifting the blocked move in quarter-block steps up to the allowed step height
        for (float lift = 0.25F; lift <= limit + 1.0E-4f; lift += 0.25F) {
            // The target uses the full requested X and Z but replaces the requested Y with the
            // lift.
            final Vec3 target = from.m_82520_(wantX, (double)lift, wantZ);
            if (self.m_9236_().m_45756_(self, startBox.m_82383_(target.m_82546_(from)))) {
                self.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
                // Keeps the X and Z velocity and sets Y to zero after the position jump.
                self.m_20334_(self.m_20184_().f_82479_, 0.0, self.m_20184_().f_82481_);
                if (self.m_9236_().f_46443_) {
                    player.f_19789_ = 0.0f;
                } else if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.f_8906_.m_9774_(target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
                }
                return;
            }
        }
    }
}
