// Stand-in for SlashBlade's ComboState: one move of a blade's combo, with its timeout and the move
// after a timeout. The stand-in keeps, for combo A's chain, the next state; a striking move hits the
// blade's target once, on the tick the move begins, if it is within reach (4 blocks): a player
// attacks it, a mob hurts it (as the NeoForge form's). The moves' motion, sweep and hit effects are
// SlashBlade's and are not rebuilt.
package mods.flammpfeil.slashblade.registry.combo;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ComboState {
    public static final ResourceKey<Registry<ComboState>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("slashblade", "combo_state"));
    private static final ResourceLocation NONE = new ResourceLocation("slashblade", "none");

    private final ResourceLocation next;
    private final int timeoutMS;
    private final boolean strikes;

    public ComboState() {
        this(null, 0, false);
    }

    /** A state a press of the blade moves on from to next (the stand-in's combo A chain), timing out to none. */
    public ComboState(ResourceLocation next, int timeoutMS, boolean strikes) {
        this.next = next;
        this.timeoutMS = timeoutMS;
        this.strikes = strikes;
    }

    /** The state the combo moves on to from this one for the user (of SlashBlade's tree only combo A's chain: else none). */
    public ResourceLocation getNext(LivingEntity user) {
        return next != null ? next : NONE;
    }

    public int getTimeoutMS() {
        return timeoutMS;
    }

    /** The state after this one times out: none. */
    public ResourceLocation getNextOfTimeout(LivingEntity user) {
        return NONE;
    }

    /** The move's action each tick while it runs: a striking move hits the blade's target as it begins, unless
     * its user hit it already this tick (a press of the blade strikes at once; vanilla's hurt time would turn the
     * same hit away). */
    public void tickAction(LivingEntity user) {
        if (!strikes) {
            return;
        }
        user.getMainHandItem().getCapability(mods.flammpfeil.slashblade.item.ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            if (user.level().getGameTime() != state.getLastActionTime()) {
                return;
            }
            Entity target = state.getTargetEntity(user.level());
            if (target instanceof LivingEntity living && living.isAlive() && user.distanceToSqr(living) <= 16.0D
                    && !(living.getLastHurtByMob() == user && living.getLastHurtByMobTimestamp() == living.tickCount)) {
                if (user instanceof Player player) {
                    player.attack(living);
                } else if (user instanceof net.minecraft.world.entity.Mob mob) {
                    mob.doHurtTarget(living);
                }
            }
        });
    }

    /** The state's effect on a target it hits (SlashBlade's, not rebuilt). */
    public void hitEffect(LivingEntity target, LivingEntity attacker) {
    }
}
