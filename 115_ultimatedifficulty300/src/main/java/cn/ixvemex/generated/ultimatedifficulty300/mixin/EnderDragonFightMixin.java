package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;

import java.util.List;

import net.minecraft.class_1510;
import net.minecraft.class_2881;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2881.class)
public abstract class EnderDragonFightMixin {

    /**
     * Lets the trial handle the dragon's death first; the vanilla handling is
     * skipped whenever the trial takes it over.
     */
    @Inject(method = "method_12528", at = @At("HEAD"), cancellable = true)
    private void abyssTrial$onDragonKilled(class_1510 dragon, CallbackInfo ci) {
        // When the trial reports that it handled the kill, vanilla kill processing is skipped
        // entirely.
        if (DragonTrial.interceptDragonKilled((class_2881) (Object) this, dragon)) {
            ci.cancel();
        }
    }

    /** Skipped while the trial owns the End. */
    @Inject(method = "method_12525", at = @At("HEAD"), cancellable = true)
    private void abyssTrial$suppressRespawn(CallbackInfo ci) {
        class_2881 self = (class_2881) (Object) this;
        // The world comes through the accessor because this mixin has no shadowed field for it.
        if (DragonTrial.trialOwnsEnd(((EnderDragonFightAccessor) self).abyssGetWorld())) {
            ci.cancel();
        }
    }

    /** Vanilla respawn handling is skipped while the trial owns the End. */
    @Inject(method = {"method_12522()V", "method_12529(Ljava/util/List;)V"}, at = @At("HEAD"), cancellable = true)
    private void abyssTrial$blockCrystalRespawn(CallbackInfo ci) {
        class_2881 self = (class_2881) (Object) this;
        if (DragonTrial.trialOwnsEnd(((EnderDragonFightAccessor) self).abyssGetWorld())) {
            ci.cancel();
        }
    }

    /**
     * While the trial owns the End, the boss bar is shown to every non-spectator
     * player in the dimension instead of the vanilla selection.
     */
    @Inject(method = "method_12520", at = @At("HEAD"), cancellable = true)
    private void abyssTrial$showBarToWholeDimension(CallbackInfo ci) {
        class_2881 self = (class_2881) (Object) this;
        EnderDragonFightAccessor accessor = (EnderDragonFightAccessor) self;
        class_3218 world = accessor.abyssGetWorld();
        if (!DragonTrial.trialOwnsEnd(world)) {
            return;
        }
        class_3213 bossBar = accessor.abyssGetBossBar();
        // Adds every non-spectator player in this world to the bar.
        for (class_3222 player : world.method_18766(candidate -> !candidate.method_7325())) {
            bossBar.method_14088(player);
        }
        // Copied first because players are removed while iterating the bar's own player set.
        for (class_3222 player : List.copyOf(bossBar.method_14092())) {
            // Drops spectators and anyone who has left this world, so the bar tracks only current
            // participants.
            if (player.method_7325() || player.method_51469() != world) {
                bossBar.method_14089(player);
            }
        }
        // Cancelled only after the custom selection, so vanilla cannot overwrite it.
        ci.cancel();
    }
}
