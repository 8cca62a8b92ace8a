// Stand-in for SlashBlade's ComboState (NeoForge form): one move of a blade's combo, with its
// timeout and the move after a timeout. A striking move hits the blade's target once, on the tick
// the move begins, if it is within reach (4 blocks): a player attacks it, a mob hurts it.
// The moves' motion, sweep and hit effects are SlashBlade's and are not rebuilt.
package mods.flammpfeil.slashblade.registry.combo;

import mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.LivingEntity;

public class ComboState {
    private final int timeoutMS;
    private final ResourceLocation nextOfTimeout;
    private final boolean strikes;

    public ComboState(int timeoutMS, ResourceLocation nextOfTimeout) {
        this(timeoutMS, nextOfTimeout, false);
    }

    public ComboState(int timeoutMS, ResourceLocation nextOfTimeout, boolean strikes) {
        this.timeoutMS = timeoutMS;
        this.nextOfTimeout = nextOfTimeout;
        this.strikes = strikes;
    }

    public int getTimeoutMS() {
        return timeoutMS;
    }

    public ResourceLocation getNextOfTimeout(LivingEntity user) {
        return nextOfTimeout;
    }

    /** The move's action each tick while it runs: a striking move hits the blade's target as it begins. */
    public void tickAction(LivingEntity user) {
        if (!strikes) {
            return;
        }
        BladeStateAccess.of(user.getMainHandItem()).ifPresent(state -> {
            if (user.level().getGameTime() != state.getLastActionTime()) {
                return;
            }
            Entity target = user.level().getEntity(state.getTargetEntityId());
            if (target instanceof LivingEntity living && living.isAlive() && user.distanceToSqr(living) <= 16.0D) {
                if (user instanceof Player player) {
                    player.attack(living);
                } else if (user instanceof net.minecraft.world.entity.Mob mob) {
                    mob.doHurtTarget(living);
                }
            }
        });
    }

    /** The move's effect on a target it hits (SlashBlade's, not rebuilt). */
    public void hitEffect(LivingEntity target, LivingEntity attacker) {
    }
}
