/*
 * Enlarges the Naga's arena when its home belongs to a grand court. Each server AI tick runs
 * CourtNagaSafety with a recovery timer for a grand naga, or ticks the timer with 0 otherwise.
 * Whether the court is grand is cached per naga and rechecked when the home changes or every 100
 * game ticks. For a grand naga, the home-area test becomes a box of ±76 horizontally and ±10
 * vertically, and the home radius is reported as 76.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.CourtEvents;
import cn.ixvemex.generated.moded266e74.CourtNagaSafety;
import cn.ixvemex.generated.moded266e74.NagaRecovery;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.Naga;

@Pseudo
@Mixin(targets = "twilightforest.entity.boss.Naga", remap = false)
public abstract class NagaArenaMixin {
    @Unique
    private GlobalPos serpentsCourt$checkedHome;
    @Unique
    private long serpentsCourt$nextCheck;
    @Unique
    private boolean serpentsCourt$grand;
    @Unique
    private NagaRecovery.Timer serpentsCourt$recovery;

    @Unique
    private GlobalPos serpentsCourt$home() {
        return ((Naga) (Object) this).getRestrictionPoint();
    }

    @Inject(method = "customServerAiStep()V", at = @At("HEAD"), remap = false)
    private void serpentsCourt$recover(CallbackInfo callback) {
        if (serpentsCourt$recovery == null) {
            // Created lazily, because the mixin adds no constructor code.
            serpentsCourt$recovery = new NagaRecovery.Timer();
        }

        if (serpentsCourt$isGrand()) {
            CourtNagaSafety.tick((Mob) (Object) this, serpentsCourt$home(), serpentsCourt$recovery);
        } else {
            serpentsCourt$recovery.tick(0);
        }
    }

    @Unique
    private boolean serpentsCourt$isGrand() {
        Entity self = (Entity) (Object) this;
        Level level = self.level();
        // Client-side instances are never treated as grand.
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        GlobalPos home = serpentsCourt$home();
        // A null home or one in another dimension means not grand.
        if (home == null || !home.dimension().equals(serverLevel.dimension())) {
            return false;
        }

        // CourtEvents.grandCourt is the costly check, so it runs only on a home change or once the
        // 100-tick interval expires.
        if (!home.equals(serpentsCourt$checkedHome)
                || serverLevel.getGameTime() >= serpentsCourt$nextCheck) {
            serpentsCourt$grand = CourtEvents.grandCourt(serverLevel, home) != null;
            serpentsCourt$checkedHome = home;
            serpentsCourt$nextCheck = serverLevel.getGameTime() + 100L;
        }
        return serpentsCourt$grand;
    }

    @Inject(method = "isMobWithinHomeArea", at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$bounds(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        if (!serpentsCourt$isGrand()) {
            return;
        }
        GlobalPos home = serpentsCourt$home();
        BlockPos pos = entity.blockPosition();
        // Same dimension and within the box; for example, home (100,64,100) and entity (170,70,30)
        // differ by 70, 6 and 70, so the entity is inside.
        callback.setReturnValue(home.dimension().equals(entity.level().dimension())
                && Math.abs(pos.getX() - home.pos().getX()) <= 76
                && Math.abs(pos.getZ() - home.pos().getZ()) <= 76
                && Math.abs(pos.getY() - home.pos().getY()) <= 10);
    }

    @Inject(method = "getHomeRadius", at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$radius(CallbackInfoReturnable<Integer> callback) {
        if (serpentsCourt$isGrand()) {
            // Matches the 76-block half-width used in the bounds check.
            callback.setReturnValue(76);
        }
    }
}
