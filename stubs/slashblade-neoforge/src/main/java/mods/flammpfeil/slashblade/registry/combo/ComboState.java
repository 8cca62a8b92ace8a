// Stand-in for SlashBlade's ComboState (NeoForge form): one move of a blade's combo, with its
// timeout and the move after a timeout. Its motion and hit effects are SlashBlade's and are not
// rebuilt.
package mods.flammpfeil.slashblade.registry.combo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ComboState {
    private final int timeoutMS;
    private final ResourceLocation nextOfTimeout;

    public ComboState(int timeoutMS, ResourceLocation nextOfTimeout) {
        this.timeoutMS = timeoutMS;
        this.nextOfTimeout = nextOfTimeout;
    }

    public int getTimeoutMS() {
        return timeoutMS;
    }

    public ResourceLocation getNextOfTimeout(LivingEntity user) {
        return nextOfTimeout;
    }

    /** The move's action each tick while it runs (SlashBlade's motion, not rebuilt). */
    public void tickAction(LivingEntity user) {
    }

    /** The move's effect on a target it hits (SlashBlade's, not rebuilt). */
    public void hitEffect(LivingEntity target, LivingEntity attacker) {
    }
}
